/*
 * Hands the url unchanged to WebViewUtil.openWebView; no common or login parameters are added
 * here, so any the page needs must already be in the url.
 */
package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * Opens a custom dialog's link in an SDK web page.
 */
public class WebViewLauncher {

    /**
     * The extras are the custom dialog's; the page itself needs only the url.
     */
    public static void launch(Activity activity, String url, Bundle extras) {
        WebViewUtil.openWebView(activity, url);
    }
}
