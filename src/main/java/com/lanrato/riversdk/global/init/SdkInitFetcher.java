/*
 * Posts the game-id bundle to sdkInit on host kind 7 and sorts the reply into the three callback
 * branches. The static fetch is the only entry point.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;

import org.json.JSONObject;

/**
 * Asks the server's sdkInit for the SDK init info (RULE_STYLE, CUSTOM_DIALOG ...): result 1 hands
 * on its data object, another result is a failure, no reply an error.
 */
class SdkInitFetcher {
    private static final String TAG = "SdkInitFetcher";

    static void fetch(Context context, final LoginCallback<JSONObject> callback) {
        String url = ApiUrlProvider.getInstance().getUrl(7, "sdkInit");
        Bundle params = GlobalSDKManager.getGameIdBundle();
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // optInt gives 0 when result is missing, so a reply without it fails with code 0.
                int result = jsonObject.optInt("result");
                if (result == 1) {
                    // The code passed on is always 1. data is null when the reply has no data
                    // object.
                    callback.onSuccess(result, jsonObject.optJSONObject("data"));
                } else {
                    // A missing msg is passed on as an empty string.
                    callback.onFailure(result, jsonObject.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "fetch error:" + msg);
                // Request errors always answer code -1 with the client's message.
                callback.onError(-1, msg);
            }
        });
    }
}
