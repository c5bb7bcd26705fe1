/*
 * Asks a server whether a trigger's action may go on. intercept rejects a null trigger at once;
 * otherwise requestServerCheck builds a signed parameter Bundle from account, SDK config and
 * trigger fields, adds the action's extras, and sends it to the URL given at construction. The
 * reply becomes a call on the InterceptCallback: result 1 continues with the reply's data object,
 * while any other result or a request error interrupts with a message.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignEncryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.Action;
import com.lanrato.riversdk.core.InterceptCallback;

import org.json.JSONObject;

public class ServerCheckInterceptor implements ActionInterceptor {
    private static final String TAG = "ActionInterceptor";

    /**
     * Fixed per instance, so every check from this interceptor goes to this one endpoint.
     */
    private final String checkUrl;

    public ServerCheckInterceptor(String url) {
        this.checkUrl = url;
    }

    @Override
    public void intercept(Context ctx, final Trigger tgr, Action act, final InterceptCallback callback) {
        // Without a trigger no request is made; the callback, if present, is interrupted with the
        // null trigger.
        if (tgr == null) {
            if (callback != null) {
                callback.onInterrupt(tgr, "trigger is null!!");
            }
            return;
        }
        requestServerCheck(ctx, tgr, act, callback);
    }

    /**
     * 向服务端请求校验
     */
    private void requestServerCheck(final Context ctx, final Trigger tgr, Action act, final InterceptCallback callback) {
        String loginName = AccountInfo.getInstance().getLoginName();
        String uid = AccountInfo.getInstance().getUid();
        String timeStamp = AppUtils.getTimeStamp();
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        // Used only inside the sign below and never put into the parameters.
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");

        Bundle extraParams = new Bundle();
        extraParams.putString("gameId", productId);
        extraParams.putString("gameCode", gameCode);
        extraParams.putString("timeStamp", timeStamp);
        extraParams.putString("loginName", loginName);
        extraParams.putString("uid", uid);

        extraParams.putString("eventName", tgr.getEventName());
        extraParams.putString("eventValue", tgr.getEventValue());
        extraParams.putString("tcaActionId", String.valueOf(tgr.getTcaActionId()));

        // The sign input is the event name, event value, action id and time stamp, followed by the
        // secret key, joined with no separator; the time stamp is the same string that is sent as
        // timeStamp.
        String sign = SignEncryptor.encrypt(tgr.getEventName() + tgr.getEventValue()+ tgr.getTcaActionId() + timeStamp + secretKey);
        extraParams.putString("sign", sign);

        // act must not be null, since its extras are read here. They are added after the standard
        // keys, so an extra with the same name, such as uid, replaces the standard value.
        Bundle actExtras = act.getExtras();
        if (null != actExtras && !actExtras.isEmpty()) {
            extraParams.putAll(actExtras);
        }

        RequestEntity entity = RequestEntity.obtain(extraParams);
        JsonCallback<JSONObject> jsCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerCheckTca error :"+msg);
                if (callback != null) {
                    callback.onInterrupt(tgr, msg);
                }
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestServerCheckTca callbackSuccess result:"+ StringUtils.jsonToString(result));
                if (null != result) {
                    // A missing result field reads as 0 and so leads to an interrupt.
                    int resCode = result.optInt("result");
                    String msg = result.optString("msg");
                    if (resCode == 1) {
                        LogHelper.i(TAG, "requestServerCheckTca onContinue!");
                        //continue
                        JSONObject configData = result.optJSONObject("data");
                        if (callback != null) {
                            callback.onContinue(tgr, configData);
                        }
                    } else {
                        LogHelper.i(TAG, "requestServerCheckTca onInterrupt msg = " + msg);
                        //interrupt
                        if (callback != null) {
                            callback.onInterrupt(tgr, msg);
                        }
                    }
                }
            }
        };
        NetworkClient.getInstance().sendRequest(ctx, checkUrl, entity, jsCallback);
    }
}
