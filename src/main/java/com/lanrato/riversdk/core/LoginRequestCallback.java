/*
 * Wraps the login code's callback so every login reply passes through one gate. An accepted reply
 * is handed on unchanged. A refused reply and a failed request are each logged with the user type,
 * recorded through RiverDataMonitor.trackLoginFailed under "server_login", and passed to the
 * wrapped callbackError.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

/**
 * Checks the SDK server's reply to a login request before the login code sees it. A reply with
 * result 1 goes on to callbackSuccess; any other reply is tracked as a server-side login failure
 * and goes on to callbackError with the reply's whole JSON text, so the failure handler can read
 * its msg and popup fields (NEED_POPUP, POPUP_BTN_TEXT, POPUP_BTN_URL).
 */
public class LoginRequestCallback implements JsonCallback<JSONObject> {
    private static final String TAG = "LoginRequestCallback";

    /**
     * Used only to label the logs and failure tracking; it does not change how a reply is judged.
     */
    private final UserType userType;
    private final JsonCallback<JSONObject> callback;

    public LoginRequestCallback(UserType userType, JsonCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    @Override
    public void callbackSuccess(JSONObject json) {
        // optInt gives 0 when "result" is missing or not numeric, so such a reply counts as a
        // refusal.
        if (json != null && json.optInt("result") == 1) {
            callback.callbackSuccess(json);
        } else {
            // A null reply produces an empty error text, and trackLoginFailed records result 0 and
            // an empty msg.
            String text = json == null ? "" : json.toString();
            LogHelper.w(TAG, "login refused, userType = " + userType + " reply = " + text);
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "server_login",
                    json == null ? 0 : json.optInt("result"), json == null ? "" : json.optString("msg"));
            callback.callbackError(text);
        }
    }

    @Override
    public void callbackError(String msg) {
        LogHelper.w(TAG, "login request error, userType = " + userType + " msg = " + msg);
        // A failed request has no reply to read a result from, so the fixed code 10001 is tracked
        // together with the transport message.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "server_login", 10001, msg);
        callback.callbackError(msg);
    }
}
