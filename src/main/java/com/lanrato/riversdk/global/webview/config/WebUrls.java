package com.lanrato.riversdk.global.webview.config;

import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.global.webview.utils.GlobalUrlHelper;

/**
 * Addresses of the SDK's own web pages on the platform server.
 */
public class WebUrls {

    /**
     * The privacy-policy page, in the account's language.
     */
    public static String getPrivacyUrl() {
        return GlobalUrlHelper.appendUrlParams(ApiUrlProvider.getInstance().getUrl(1, "web/privacy"));
    }
}
