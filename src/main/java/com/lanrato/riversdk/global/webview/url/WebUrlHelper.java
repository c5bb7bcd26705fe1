/*
 * Common parameters are appended first, then the login ones; while logged out the link carries
 * only the common ones.
 */
package com.lanrato.riversdk.global.webview.url;

import com.lanrato.riversdk.global.webview.utils.GlobalUrlHelper;

/**
 * Builds a link that opens with the session: common and login parameters, through
 * GlobalUrlHelper.
 */
public class WebUrlHelper {

    public static String build(String url) {
        return GlobalUrlHelper.addLoginParams(GlobalUrlHelper.appendUrlParams(url));
    }
}
