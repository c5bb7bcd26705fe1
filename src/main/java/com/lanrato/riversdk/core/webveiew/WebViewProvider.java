/*
 * Singleton factory: create asks WebViewManager for the class on every call and builds it by
 * reflection, falling back to a plain SDKWebView.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Creates SDK WebViews of the class the platform set in WebViewManager. Call on the main thread.
 */
public class WebViewProvider {
    private static final String TAG = "WebViewProvider";

    private static volatile WebViewProvider instance;

    private WebViewProvider() {
    }

    public static WebViewProvider getInstance() {
        if (instance == null) {
            synchronized (WebViewProvider.class) {
                if (instance == null) {
                    instance = new WebViewProvider();
                }
            }
        }
        return instance;
    }

    public SDKWebView create(Context context) {
        Class<? extends SDKWebView> webViewClass = WebViewManager.getInstance().getWebViewClass();
        try {
            // getConstructor finds only a public constructor with exactly one Context parameter. A
            // missing one, or one that throws, ends in the catch, which logs and returns a plain
            // SDKWebView, so create always returns a view.
            return webViewClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            LogHelper.e(TAG, "create " + webViewClass.getName() + " failed: " + e);
            return new SDKWebView(context);
        }
    }
}
