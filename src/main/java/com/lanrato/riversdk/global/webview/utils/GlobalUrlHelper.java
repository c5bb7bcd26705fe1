/*
 * Builds query strings for SDK page links from shared state: GameConfig supplies game and device,
 * AccountInfo supplies language and session. The two appenders each fill a Bundle and pass it to
 * appendParams, which does all the string work. Both therefore share its rules on empty values,
 * existing queries and fragments. normalizeUrl is separate and only fixes the scheme.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the links of SDK web pages: tidies a link and appends the common parameters (game,
 * language, device) or the login parameters (account and session). WebViewUrlHelper and
 * WebUrlHelper use these.
 */
public class GlobalUrlHelper {
    private static final String TAG = "GlobalUrlHelper";

    /**
     * Trims the link; one without a scheme gets https.
     */
    public static String normalizeUrl(String url) {
        // Null becomes an empty string rather than throwing.
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        if (url.length() > 0 && !url.contains("://")) {
            return "https://" + url;
        }
        return url;
    }

    /**
     * Appends gameId, gameCode, language and device.
     */
    public static String appendUrlParams(String url) {
        Bundle params = new Bundle();
        params.putString("gameId", GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        params.putString("gameCode", GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE"));
        params.putString("language", AccountInfo.getInstance().getLanguage());
        params.putString("device", GameConfig.getInstance().getDeviceId());
        return appendParams(url, params);
    }

    /**
     * Appends uid, token, serverId and roleId of the logged-in account; a value not known is left
     * out, and all of them while logged out.
     */
    public static String addLoginParams(String url) {
        // While logged out the url comes back untouched, so links built then carry only what was
        // already in them.
        if (!AccountInfo.getInstance().isLoggedIn()) {
            return url;
        }
        Bundle params = new Bundle();
        params.putString("uid", AccountInfo.getInstance().getUid());
        params.putString("token", AccountInfo.getInstance().getLoginToken());
        params.putString("serverId", AccountInfo.getInstance().getGameServerId());
        params.putString("roleId", AccountInfo.getInstance().getRoleId());
        return appendParams(url, params);
    }

    /**
     * Adds each non-empty value as an encoded query parameter, before any #fragment.
     */
    public static String appendParams(String url, Bundle params) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // The fragment is cut off and added back at the end, because a query placed after # would
        // belong to the fragment and never reach the server.
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder builder = new StringBuilder(url);
        // Tracks whether a query already exists, so the first added pair starts with ? or &.
        // Example: host/p?a=1 with uid 7 and token "x y" gives host/p?a=1&uid=7&token=x+y, though
        // the pair order follows the Bundle's keySet.
        boolean hasQuery = url.contains("?");
        for (String key : params.keySet()) {
            String value = params.getString(key);
            // Empty values are skipped, so an unset field such as a missing roleId leaves no bare
            // key= pair.
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            if (!hasQuery) {
                builder.append('?');
                hasQuery = true;
            } else if (builder.charAt(builder.length() - 1) != '?' && builder.charAt(builder.length() - 1) != '&') {
                builder.append('&');
            }
            builder.append(key).append('=').append(encode(value));
        }
        return builder.append(fragment).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
