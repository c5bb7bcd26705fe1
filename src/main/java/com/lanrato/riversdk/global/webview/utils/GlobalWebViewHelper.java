/*
 * Turns a page path or a Bundle's url into a full link and hands it to WebViewUtil, or builds a
 * content view for it. openPage starts from a WebUrls path and puts the caller's query values
 * ahead of the common and login ones. openWebView and openBrowser normalize a raw link before
 * adding the same parameters. createContentView loads its url exactly as given.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.config.WebUrls;
import com.lanrato.riversdk.global.webview.url.WebUrlHelper;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

/**
 * Opens the global platform's pages: as a content view built by class name, in an SDK web page,
 * or in the browser. Links given in a Bundle are under "url".
 */
public class GlobalWebViewHelper {
    private static final String TAG = "GlobalWebViewHelper";

    /**
     * Builds the view class named (a GlobalWebContentView or a subclass, with a Context
     * constructor) and loads the url in it; null if the class cannot be built. Main thread only.
     */
    public static View createContentView(Activity activity, String url, String viewClassName, Bundle extras) {
        try {
            Class<?> viewClass = Class.forName(viewClassName);
            // Reflection needs a public constructor that takes exactly a Context, and the activity
            // is passed as that Context. Any failure, from a missing class to a type that fails
            // the cast, lands in the catch.
            GlobalWebContentView contentView = (GlobalWebContentView) viewClass.getConstructor(Context.class).newInstance(activity);
            contentView.loadUrl(url);
            return contentView;
        } catch (Exception e) {
            LogHelper.e(TAG, "createContentView " + viewClassName + " failed: " + e);
            return null;
        }
    }

    /**
     * Opens an SDK page (a WebUrls path) in the SDK web page, with the query values given and the
     * common and login parameters.
     */
    public static void openPage(Activity activity, String page, Bundle query, ShowViewCallback callback) {
        // A null query becomes an empty Bundle so appendParams has something to iterate; the
        // caller's values end up ahead of gameId and the other common ones.
        String url = GlobalUrlHelper.appendParams(WebUrls.getUrl(page), query == null ? new Bundle() : query);
        WebViewUtil.openWebView(activity, WebUrlHelper.build(url), callback);
    }

    public static void openWebView(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        String url = buildUrl(bundle);
        LogHelper.d(TAG, "openWebView type:" + type + " url:" + url);
        WebViewUtil.openWebView(activity, url);
    }

    public static void openBrowser(Activity activity, WebViewUtil.WebType type, Bundle bundle) {
        String url = buildUrl(bundle);
        LogHelper.d(TAG, "openBrowser type:" + type + " url:" + url);
        WebViewUtil.openUrl(activity, url);
    }

    private static String buildUrl(Bundle bundle) {
        // A missing bundle and a missing url key both give null.
        String url = bundle == null ? null : bundle.getString("url");
        if (url == null) {
            return null;
        }
        return WebUrlHelper.build(GlobalUrlHelper.normalizeUrl(url));
    }
}
