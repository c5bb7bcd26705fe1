/*
 * Shows a popup page for the global build, and both showPopup overloads normalize the popup link
 * and append the URL parameters first. With an Activity, the link goes into a GlobalWebContentView
 * that is created by class name and shown through BasePopupManager. With only a Context, it reuses
 * the shared web view tagged "TAG_POPUP_WBVIEW" and loads the link there without showing any view.
 * The single instance is built lazily by SingletonHolder.
 */
package com.lanrato.riversdk.global.popup;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.popup.BasePopupManager;
import com.lanrato.riversdk.core.popup.PopupConfig;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.global.webview.utils.GlobalUrlHelper;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewHelper;

/**
 * A GlobalPopupManager which does global popup ~
 */
public class GlobalPopupManager extends BasePopupManager {

    private GlobalPopupManager() {
    }

    public static GlobalPopupManager getInstance() {
        // The holder class is initialized only on first access, and class initialization in the
        // JVM makes the creation thread-safe.
        return GlobalPopupManager.SingletonHolder.instance;
    }

    @Override
    public void showPopup(Activity activity, PopupConfig config) {
        String popupLink = GlobalUrlHelper.appendUrlParams(GlobalUrlHelper.normalizeUrl(config.getPopupLink()));
        BasePopupManager.showPopupView(activity,
                GlobalWebViewHelper.createContentView(activity, popupLink,
                        "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null),
                popupLink);
    }

    @Override
    public void showPopup(Context context, PopupConfig config) {
        String popupLink = GlobalUrlHelper.appendUrlParams(GlobalUrlHelper.normalizeUrl(config.getPopupLink()));
        SDKWebView popupWbView = SDKWebViewManager.getInstance().getWebView(context, "TAG_POPUP_WBVIEW");
        SDKJSMethod jsMethod = new GlobalJSMethod();
        jsMethod.setWebView(popupWbView);
        // The bridge is added before loadUrl because a WebView exposes a new JavaScript interface
        // only to pages loaded after it is added.
        popupWbView.addJavascriptInterface(jsMethod, "sdkCtrl");
        popupWbView.loadUrl(popupLink);
    }

    private static class SingletonHolder {
        private static final GlobalPopupManager instance = new GlobalPopupManager();
    }
}
