/*
 * Gives two ways of showing a link. openUrl fires an ACTION_VIEW intent for the system to resolve.
 * openWebView builds a WebView from WebViewProvider with an SDKWebViewClient, puts it in a
 * full-screen Dialog and ties the WebView's lifetime to that dialog. SDKWebViewClient calls
 * openUrl in turn for links that are not http(s), so the two paths meet there.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewProvider;

/**
 * Opens a link either in the system browser or in a full-screen SDK web page over the activity.
 */
public class WebViewUtil {
    private static final String TAG = "WebViewUtil";

    /**
     * What a web page is opened for.
     */
    public enum WebType {
        NOTIFICATION_FUNCTION
    }

    /**
     * Opens the url with the app the system picks (usually the browser). A url nothing can open is
     * only logged.
     */
    public static void openUrl(Activity activity, String url) {
        LogHelper.d(TAG, "openUrl:" + url);
        // A null activity or url returns at once, after the debug log only.
        if (activity == null || url == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openUrl no activity for " + url);
        }
    }

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /**
     * Shows the url in a full-screen SDK web page, on the main thread. Back goes back in the page's
     * history, then closes it; the WebView is destroyed when the page closes. The callback, if
     * any, hears when the page shows and when it closes. An empty url opens nothing.
     */
    public static void openWebView(final Activity activity, final String url, final ShowViewCallback callback) {
        LogHelper.d(TAG, "openWebView:" + url);
        // Both checks run on the caller's thread, before anything is posted, so a refused call
        // never reaches the main thread and the callback hears nothing.
        if (StringUtils.isEmpty(url)) {
            LogHelper.e(TAG, "openWebView refused: empty url");
            return;
        }
        if (activity == null) {
            LogHelper.e(TAG, "openWebView refused: no activity");
            return;
        }
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity can start finishing between the post and the run. Then nothing is
                // created and the callback is not called.
                if (activity.isFinishing()) {
                    return;
                }
                // A new WebView is made for every call and nothing is cached, unlike
                // SDKWebViewManager.
                final SDKWebView webView = WebViewProvider.getInstance().create(activity);
                webView.setWebViewClient(new SDKWebViewClient(activity));
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(webView);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        // Only key-up is handled, so one back press goes one page back. With no
                        // history left, the key falls through to the dialog's own back handling,
                        // which closes it and runs the dismiss listener.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                && webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        return false;
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The WebView is destroyed before the callback runs, so onViewDismiss must
                        // not use it.
                        webView.destroy();
                        if (callback != null) {
                            callback.onViewDismiss();
                        }
                    }
                });
                // The load starts before show. onViewShow is called as soon as show returns, not
                // when the page finishes loading.
                webView.loadUrl(url);
                dialog.show();
                if (callback != null) {
                    callback.onViewShow();
                }
            }
        });
    }
}
