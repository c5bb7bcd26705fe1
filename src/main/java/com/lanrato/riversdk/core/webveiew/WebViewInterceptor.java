/*
 * Implemented by a platform and installed through WebViewManager.setInterceptor; SDKWebViewClient
 * asks it before doing its own routing.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;

/**
 * A platform's handler for links opened inside SDK web pages. Returns true when it has handled the
 * link, so the page does not load it.
 */
public interface WebViewInterceptor {

    boolean intercept(Context context, String url);
}
