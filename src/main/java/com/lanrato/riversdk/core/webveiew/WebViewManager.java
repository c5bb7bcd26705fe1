/*
 * A lazily created singleton holding two settings that other classes read when they need them.
 * WebViewProvider reads the class when creating a WebView, and SDKWebViewClient reads the
 * interceptor on every link. The setters are plain field writes with no locking.
 */
package com.lanrato.riversdk.core.webveiew;

/**
 * Holds the platform's choices for SDK web pages: the WebView class to create and the link
 * interceptor.
 */
public class WebViewManager {
    private static final String TAG = "WebViewManager";

    private static volatile WebViewManager instance;

    /**
     * Defaults to SDKWebView. A subclass needs a public constructor taking one Context, because
     * WebViewProvider builds it by reflection.
     */
    private Class<? extends SDKWebView> webViewClass = SDKWebView.class;
    private WebViewInterceptor interceptor;

    private WebViewManager() {
    }

    public static WebViewManager getInstance() {
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                }
            }
        }
        return instance;
    }

    public void setWebViewClass(Class<? extends SDKWebView> webViewClass) {
        // A null class is ignored and the previous one stays; setInterceptor, by contrast, accepts
        // null and clears the interceptor.
        if (webViewClass != null) {
            this.webViewClass = webViewClass;
        }
    }

    public Class<? extends SDKWebView> getWebViewClass() {
        return webViewClass;
    }

    public void setInterceptor(WebViewInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public WebViewInterceptor getInterceptor() {
        return interceptor;
    }
}
