/*
 * Sends two push requests, the device's push token and a tapped notification's sendId, to the
 * account host with one shared set of identity fields. Both public methods add their own field to
 * baseParams and hand the Bundle to post. post sends it through NetworkClient and turns the JSON
 * reply into exactly one call on the LoginCallback.
 */
package com.lanrato.riversdk.global.request;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;

import org.json.JSONObject;

/**
 * Push requests to the platform server: the device's push token and the report of a tapped
 * notification. result 1 is success (onSuccess with the reply's msg), another result a failure,
 * no reply an error.
 */
public class FirebaseRequestHelper {
    private static final String TAG = "FirebaseRequestHelper";

    public static void uploadFirebaseToken(Context context, String token, LoginCallback<String> callback) {
        Bundle params = baseParams();
        params.putString("token", token);
        post(context, ApiUrlProvider.getInstance().getUrl(1, "push/uploadToken"), params, callback);
    }

    public static void reportPushClick(Context context, String sendId, LoginCallback<String> callback) {
        Bundle params = baseParams();
        params.putString("sendId", sendId);
        post(context, ApiUrlProvider.getInstance().getUrl(1, "push/click"), params, callback);
    }

    /**
     * Game id (the PRODUCTID setting), uid and device id are read afresh on every call, so each
     * request carries the account current at that moment.
     */
    private static Bundle baseParams() {
        Bundle params = new Bundle();
        params.putString("gameId", GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        params.putString("uid", AccountInfo.getInstance().getUid());
        params.putString("device", GameConfig.getInstance().getDeviceId());
        return params;
    }

    /**
     * The callback is called without a null check, so callers must pass one; url is final because
     * the anonymous callback logs it.
     */
    private static void post(Context context, final String url, Bundle params, final LoginCallback<String> callback) {
        RequestEntity requestEntity = RequestEntity.obtain(params);
        NetworkClient.getInstance().request(context, url, requestEntity, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // optInt gives 0 when result is missing or not a number, so such a reply ends in
                // onFailure with code 0 rather than in onError.
                int result = jsonObject.optInt("result");
                String msg = jsonObject.optString("msg");
                LogHelper.d(TAG, url + " result=" + result + " msg=" + msg);
                if (result == 1) {
                    callback.onSuccess(result, msg);
                } else {
                    callback.onFailure(result, msg);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, url + " error:" + msg);
                // The code is always -1 on this path, and the transport's message is passed on as
                // it is.
                callback.onError(-1, msg);
            }
        });
    }
}
