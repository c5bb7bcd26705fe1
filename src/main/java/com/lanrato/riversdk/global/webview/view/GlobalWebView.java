/*
 * Extends SDKWebView only to append " RiverSDK/global" to the default user agent, keeping the
 * system string in front of it.
 */
package com.lanrato.riversdk.global.webview.view;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * The global platform's WebView; its user agent names the SDK so pages can tell they run inside it.
 */
public class GlobalWebView extends SDKWebView {

    public GlobalWebView(Context context) {
        super(context);
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " RiverSDK/global");
    }
}
