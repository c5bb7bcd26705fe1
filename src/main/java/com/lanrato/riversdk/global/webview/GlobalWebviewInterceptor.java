/*
 * Passes each url and context to GameButtonManager's handleBizUrl and returns its result
 * unchanged, so that manager alone decides which links are taken.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.WebViewInterceptor;
import com.lanrato.riversdk.global.gamebutton.GameButtonManager;

/**
 * The global platform's link handler for SDK pages: a game-button link opens the button's page.
 */
public class GlobalWebviewInterceptor implements WebViewInterceptor {

    @Override
    public boolean intercept(Context context, String url) {
        return GameButtonManager.getInstance().handleBizUrl(context, url);
    }
}
