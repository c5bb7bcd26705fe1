/*
 * Both shouldOverrideUrlLoading overloads lead into handleUrl. Its return value tells the WebView
 * whether the SDK took the link (true) or the page should load it (false). The interceptor is read
 * from WebViewManager on every link, so one set after this client was made still applies.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * Routes links of SDK pages: the platform's interceptor first, then links that are not http(s)
 * (market:, intent:, mailto: ...) go to the system; everything else loads in the page.
 */
public class SDKWebViewClient extends WebViewClient {
    private static final String TAG = "SDKWebViewClient";

    /**
     * The activity is passed to the interceptor and to openUrl, which need it to start other
     * screens.
     */
    private Activity activity;

    public SDKWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return handleUrl(request.getUrl().toString());
        }
        return false;
    }

    private boolean handleUrl(String url) {
        LogHelper.d(TAG, "url:" + url);
        // A null url is left to the WebView to handle.
        if (url == null) {
            return false;
        }
        WebViewInterceptor interceptor = WebViewManager.getInstance().getInterceptor();
        // The interceptor comes first, so it can claim even http(s) links, which would otherwise
        // load in the page.
        if (interceptor != null && interceptor.intercept(activity, url)) {
            return true;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            WebViewUtil.openUrl(activity, url);
            return true;
        }
        return false;
    }
}
