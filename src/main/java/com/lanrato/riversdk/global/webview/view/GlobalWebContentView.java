/*
 * Wraps one SDKWebView from WebViewProvider in a FrameLayout, with a progress bar over its top
 * edge, and exposes only loadUrl. The WebView lives only while the view is attached: detaching
 * destroys it, so a detached instance should not be loaded or shown again.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewProvider;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

/**
 * A web page as a view (for popups): the SDK WebView with the "sdkCtrl" bridge and a progress bar.
 * Created by name through GlobalWebViewHelper; build it on the main thread.
 */
public class GlobalWebContentView extends FrameLayout {

    private SDKWebView webView;

    public GlobalWebContentView(Context context) {
        super(context);
        webView = WebViewProvider.getInstance().create(context);
        // The SDK web client is set only when the view is built from an Activity; with any other
        // Context the WebView keeps whatever client the provider gave it.
        if (context instanceof Activity) {
            webView.setWebViewClient(new SDKWebViewClient((Activity) context));
        }
        GlobalJSMethod jsMethod = new GlobalJSMethod();
        jsMethod.setWebView(webView);
        webView.addJavascriptInterface(jsMethod, "sdkCtrl");
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        webView.setProgressBar(progressBar);
        // The bar is added after the WebView, so it draws on top of the page along the upper edge.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        webView.destroy();
    }
}
