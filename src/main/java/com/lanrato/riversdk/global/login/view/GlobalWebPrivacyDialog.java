/*
 * Shows the privacy page in a WebView inside a full-screen dialog that outside taps cannot close.
 * It exposes a JS bridge whose viewProtocolFinish call is moved to the main thread. That call runs
 * the inner confirm once: it sets confirmed, dismisses (which destroys the WebView) and tells the
 * outer listener. A back press goes through the overridden cancel, which only notifies the
 * listener, so the dialog stays up until the page confirms. The bridge is registered before
 * loadUrl, so the page can find it when its scripts run.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewProvider;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.config.WebUrls;

/**
 * Full-screen privacy page in a WebView. The page agrees through the "sdkCtrl" bridge
 * (viewProtocolFinish), which closes the dialog and confirms; back cancels and keeps it open.
 */
public class GlobalWebPrivacyDialog extends BaseDialog {
    public static final String TAG = "GlobalWebPrivacyDialog";

    private SDKWebView webView;
    private BaseCallback clickListener;
    /**
     * Guards the inner onConfirm, so repeated viewProtocolFinish calls dismiss and confirm only
     * once.
     */
    private boolean confirmed = false;

    public GlobalWebPrivacyDialog(Activity activity, BaseCallback clickListener) {
        super(activity);
        this.clickListener = clickListener;
        initView(activity);
        fullScreen();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Back tells the listener and keeps the page open under the refuse dialog, where the user may
     * still agree.
     */
    @Override
    public void cancel() {
        // super.cancel() is not called, so neither dismiss nor the WebView's destroy happens here.
        if (clickListener != null) {
            clickListener.onCancel();
        }
    }

    private void initView(Activity activity) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_privacy_layout"), null);
        FrameLayout contentLayout = view.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        ProgressBar progressBar = view.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        // The WebView comes from the shared provider and fills the content FrameLayout it is added
        // to below.
        webView = WebViewProvider.getInstance().create(activity);
        webView.setProgressBar(progressBar);
        webView.setWebViewClient(new SDKWebViewClient(activity));
        // Color 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        SDKJSMethod jsMethod = new PrivacyJSMethod(new BaseCallback() {
            @Override
            public void onConfirm() {
                // The flag is set before dismiss, so a second confirm arriving during dismiss is
                // ignored.
                if (!confirmed) {
                    confirmed = true;
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onConfirm();
                    }
                }
            }

            @Override
            public void onCancel() {
                // Routes to the overridden cancel, so a cancel from the bridge also only notifies
                // and leaves the page open.
                cancel();
            }
        });
        jsMethod.setWebView(webView);
        // The page reaches the bridge as window.sdkCtrl; interfaces take effect on the next load,
        // hence before loadUrl.
        webView.addJavascriptInterface(jsMethod, "sdkCtrl");
        contentLayout.addView(webView);

        setContentView(view);
        // Loading is the last step, after the bridge and the content view are in place.
        webView.loadUrl(WebUrls.getPrivacyUrl());
    }

    @Override
    public void dismiss() {
        // Destroying the WebView before the dialog closes stops the page and its bridge.
        if (webView != null) {
            webView.destroy();
        }
        super.dismiss();
    }

    /**
     * The privacy page's bridge: viewProtocolFinish means the user agreed. The listener runs on
     * the main thread.
     */
    public static class PrivacyJSMethod extends SDKJSMethod {
        protected BaseCallback listener;

        public PrivacyJSMethod(BaseCallback listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void viewProtocolFinish(String params) {
            LogHelper.i(TAG, "viewProtocolFinish params = " + params);
            // JavascriptInterface methods run on a WebView background thread; hopping to the main
            // thread lets the listener dismiss the dialog. params is only logged.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
    }
}
