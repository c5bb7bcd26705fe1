/*
 * Shows a full-screen, non-cancelable dialog that loads a privacy page in an SDKWebView and passes
 * the page's JavaScript calls on to a BaseCallback. The constructor builds the layout, creates the
 * web view, installs an "sdkCtrl" bridge and starts loading, all before show is called.
 * LoginTracker records the display, the page load finishing and the agreement. A confirm from the
 * page dismisses the dialog once and then notifies the caller. Cancel and exitApp only notify the
 * caller and leave the dialog open.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewProvider;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.account.presenter.LoginTracker;
import com.lanrato.riversdk.global.webview.config.WebUrls;

public class KoreaWebPrivacyDialog extends BaseDialog {
    public static final String TAG = "KoreaWebPrivacyDialog";

    /**
     * Starts as null, so the first loadPage falls back to WebUrls.getPrivacyUrl().
     */
    private String url;

    private SDKWebView webView;

    private ProgressBar progressBar;
    private FrameLayout contentLayout;

    private Activity activity;

    /**
     * Ignores repeated confirms from the page, so clickListener.onConfirm runs at most once per
     * dialog.
     */
    private boolean confirmed = false;
    private BaseCallback clickListener;

    private LoginTracker loginTracker = new LoginTracker();

    public KoreaWebPrivacyDialog(Activity activity, BaseCallback clickListener) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style"));
        this.activity = activity;
        this.clickListener = clickListener;
        initView();
        fullScreen();
        setCanceledOnTouchOutside(false);
        // The back key and outside touches cannot close the dialog; the dialog itself dismisses
        // only through the bridge's onConfirm.
        setCancelable(false);
    }

    private void initView() {
        // This monitor event fires at construction, while the tracker's "display" event fires
        // later, in show().
        RiverDataMonitor.getInstance().trackShowPrivacy();

        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_korea_privacy_layout"), null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        contentLayout = view.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        progressBar = view.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        // webView stays null until initWebView creates it, so this call must come before addView.
        initWebView();
        contentLayout.addView(webView);

        this.setContentView(view);
        // Loading starts during construction, so the page may already be loaded when show() is
        // called.
        loadPage();
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            // The web view is destroyed before the dialog closes.
            webView.destroy();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        loginTracker.trackPrivacy("display");
        super.show();
    }

    private void loadPage() {
        if (StringUtils.isEmpty(url)) {
            url = WebUrls.getPrivacyUrl();
        }
        webView.loadUrl(url);
    }

    private void initWebView() {
        webView = WebViewProvider.getInstance().create(activity);
        webView.setProgressBar(progressBar);
        webView.setWebViewClient(new SDKWebViewClient(activity) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loginTracker.trackPrivacy("load_finish");
            }
        });

        // Colour 0 is fully transparent, so the layout behind shows through while the page loads.
        webView.setBackgroundColor(0);

        // Wraps clickListener: cancel is passed through unchanged, while confirm is guarded by
        // confirmed and dismisses first.
        SDKJSMethod jsMethod = new KoreaPrivacyJSMethod(new BaseCallback() {
            @Override
            public void onCancel() {
                if (clickListener != null) {
                    clickListener.onCancel();
                }
            }

            @Override
            public void onConfirm() {
                if (!confirmed) {
                    confirmed = true;
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onConfirm();
                    }
                }
            }
        });
        jsMethod.setWebView(webView);
        // Page script reaches the bridge as "sdkCtrl", and only methods marked
        // @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(jsMethod, "sdkCtrl");

    }


    /**
     * The listener field and runOnMainThread come from GlobalWebPrivacyDialog.PrivacyJSMethod.
     */
    private class KoreaPrivacyJSMethod extends GlobalWebPrivacyDialog.PrivacyJSMethod {

        public KoreaPrivacyJSMethod(BaseCallback listener) {
            super(listener);
        }

        /**
         * exitApp is handled like cancel: the listener's onCancel runs on the main thread, and the
         * dialog is not dismissed here.
         */
        @JavascriptInterface
        public void exitApp(String params) {
            LogHelper.i(TAG, "exitApp params = " + params);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }


        @JavascriptInterface
        @Override
        public void viewProtocolFinish(String params) {
            // Records "agree" before handing the call to the parent's handling.
            loginTracker.trackPrivacy("agree");
            super.viewProtocolFinish(params);
        }
    }


}
