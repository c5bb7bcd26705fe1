/*
 * Holds the WebView a bridge object belongs to, set by whoever installs it, and a helper that
 * posts work through TaskExecutor.
 */
package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * Base of the objects SDK pages call through their JavaScript bridge. Bridge calls arrive on a
 * WebView thread; subclasses hand their work to the main thread with runOnMainThread.
 */
public class SDKJSMethod {

    /**
     * Null until setWebView is called, so subclasses must not rely on it during construction.
     */
    protected SDKWebView webView;

    public void setWebView(SDKWebView webView) {
        this.webView = webView;
    }

    protected void runOnMainThread(Runnable runnable) {
        TaskExecutor.getInstance().runOnMainThread(runnable);
    }
}
