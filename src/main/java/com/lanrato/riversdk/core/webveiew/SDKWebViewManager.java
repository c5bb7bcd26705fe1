/*
 * Creates the manager lazily with double-checked locking and caches WebViews by tag in a plain
 * HashMap. Each WebView is created through WebViewProvider, so it has the class that
 * WebViewManager names.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one SDK WebView per tag, created on first request, so a page can live outside an
 * Activity's view tree. Call on the main thread.
 */
public class SDKWebViewManager {
    private static final String TAG = "SDKWebViewManager";

    /**
     * volatile, so a thread that sees the field set also sees the finished object, which the
     * double-checked locking below needs.
     */
    private static volatile SDKWebViewManager instance;

    /**
     * A HashMap with no locking, so the main-thread rule above is what keeps it consistent.
     * Nothing here removes an entry, so a cached WebView stays reachable as long as the manager
     * does.
     */
    private final Map<String, SDKWebView> webViews = new HashMap<>();

    private SDKWebViewManager() {
    }

    public static SDKWebViewManager getInstance() {
        if (instance == null) {
            synchronized (SDKWebViewManager.class) {
                if (instance == null) {
                    instance = new SDKWebViewManager();
                }
            }
        }
        return instance;
    }

    public SDKWebView getWebView(Context context, String tag) {
        // The first context given for a tag is the one the WebView keeps. A later call with
        // another context gets the same view back, and a null tag is a valid key.
        SDKWebView webView = webViews.get(tag);
        if (webView == null) {
            webView = WebViewProvider.getInstance().create(context);
            webViews.put(tag, webView);
        }
        return webView;
    }
}
