/*
 * Holds relative page paths and turns them into full addresses through ApiUrlProvider with host
 * type 1, the same type the push requests use. The constants are bare paths, so they must go
 * through getUrl before a page can open them.
 */
package com.lanrato.riversdk.global.webview.config;

import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.global.webview.utils.GlobalUrlHelper;

/**
 * Addresses of the SDK's own web pages on the platform server (the account host, whose base comes
 * from the settings).
 */
public class WebUrls {

    public static final String NOTICE = "web/notice";
    public static final String FAQ = "web/faq";
    public static final String ONLINE_CHAT = "web/chat";
    public static final String GAME_HELPER = "web/helper";
    public static final String USER_CENTER = "web/user";
    public static final String NAVER = "web/naver";
    public static final String FB_SOCIAL_CENTER = "web/fbsocial";

    /**
     * The address of a page path above.
     */
    public static String getUrl(String page) {
        return ApiUrlProvider.getInstance().getUrl(1, page);
    }

    /**
     * The privacy-policy page, in the account's language.
     */
    public static String getPrivacyUrl() {
        // Only the common parameters are added, not the login ones, so this link carries no
        // session values.
        return GlobalUrlHelper.appendUrlParams(getUrl("web/privacy"));
    }
}
