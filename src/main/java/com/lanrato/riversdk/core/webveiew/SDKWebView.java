/*
 * Sets up its settings and a progress-following WebChromeClient in the constructor. The chrome
 * client reads the progressBar field on every update, so a bar attached later through
 * setProgressBar takes effect from the next update.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The SDK's WebView: JavaScript and DOM storage on, and an optional progress bar that follows the
 * page load and hides when it completes.
 */
public class SDKWebView extends WebView {
    private static final String TAG = "SDKWebView";

    /**
     * Null until setProgressBar is called; while it is null, progress updates change nothing.
     */
    private ProgressBar progressBar;

    public SDKWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A later setWebChromeClient call on this view replaces this client, and the progress
        // tracking goes with it.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // At 100 the bar goes GONE, and any lower value, such as 40 when a new page
                    // starts, makes it visible again.
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
