/*
 * Turns a bundle into the query of the game-button page address and opens that address in the SDK
 * web view. The class is static only; its private constructor keeps it from being built.
 */
package com.lanrato.riversdk.global.init;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * Opens the SDK page of a game button the player clicked; the bundle holds the game, account and
 * role, and the button's id.
 */
public class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * The server's page gameButton/open, with the bundle's values as query, in an SDK page over the
     * given activity (else the current one).
     */
    public static void launch(Context context, Bundle params) {
        // A context that is not an activity, such as the application, falls back to the activity
        // the SDK proxy reports as current.
        Activity activity = context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
        Uri.Builder url = Uri.parse(ApiUrlProvider.getInstance().getUrl(7, "gameButton/open")).buildUpon();
        for (String key : params.keySet()) {
            // Bundle.getString gives null for missing or non-string values, so those keys are left
            // out. The rest are URL-encoded by appendQueryParameter, so an id of "a b" becomes
            // id=a%20b.
            if (params.getString(key) != null) {
                url.appendQueryParameter(key, params.getString(key));
            }
        }
        WebViewUtil.openWebView(activity, url.build().toString());
    }
}
