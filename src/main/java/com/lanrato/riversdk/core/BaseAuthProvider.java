/*
 * Default AuthProvider for the SDK's account flows. Sign-in, sign-out and bind all look up an
 * AuthHandler by UserType and call its auth method with a type: 0 signs in and 1 signs out. The
 * handler's AuthListener events become LoginCallback calls, with success as code 1 and cancel as
 * onFailure(-1). A bind success goes through dispatchBind, which reads the platform's credential
 * keys from the result Bundle and calls the matching protected hook; here every hook only fails.
 * Unbind and logout keep LoginDao's stored login data and AccountInfo in line with the server's
 * answer or the ended session.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignEncryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.account.dao.LoginDao;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Binds and unbinds third-party accounts for the logged-in SDK account. A bind signs in to the
 * platform through its {@link AuthHandler} and hands the credentials to the platform's protected
 * bindXxx hook, which the platform's provider overrides to ask the SDK server. An unbind asks the
 * server at the platform's sdk_unbind path and stores the bind information of the reply.
 */
public class BaseAuthProvider implements AuthProvider {
    private static final String TAG = "BaseAuthProvider";

    @Override
    public void prepare(Activity activity) {
        // The sign-in handlers are created on first use, so there is nothing to prepare.
    }

    /**
     * Signs in to the platform of userType (auth type 0) and answers its credentials as a map;
     * the SDK server login is the login manager's. A cancel is onFailure(-1).
     */
    @Override
    public void login(Activity activity, UserType userType, String paramName, String subUid, final LoginCallback callback) {
        // When AuthHandler.get has no handler for the type, the callback fails at once with code 0
        // and no sign-in starts.
        AuthHandler handler = AuthHandler.get(userType);
        if (handler == null) {
            callback.onFailure(0, "login of " + userType + " is not supported");
            return;
        }
        // Auth type 0 asks the handler to sign in; the listener below maps each outcome onto the
        // callback.
        handler.auth(activity, null, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The handler's result Bundle is flattened to strings, so every credential value
                // reaches the caller as text, with null values as "null".
                callback.onSuccess(1, StringUtils.toMap(result));
            }

            @Override
            public void onCancel() {
                callback.onFailure(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, String> extBundle) {
                // extBundle is dropped; only the code and message reach the callback.
                callback.onError(errorCode, msg);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                callback.onFailure(failureCode, msg);
            }
        });
    }

    /**
     * The global platforms have no open-id login.
     */
    @Override
    public void loginWithAccount(Activity activity, String openUid, String accessToken, LoginCallback callback) {
        callback.onFailure(0, "open id login is not supported");
    }

    /**
     * Ends the session: signs out of the platform of the last login, marks the user logged out and
     * saves NULL_TYPE as the last login, so the next auto login is the default one.
     */
    @Override
    public void logout(Activity activity) {
        LoginDao dao = LoginDao.getInstance();
        // This must be read before setLastLoginUserType below overwrites it. When toUserType gives
        // null, no platform sign-out is tried.
        UserType userType = UserType.toUserType(dao.getLastLoginUserType(activity));
        if (userType != null) {
            // The sign-out's outcome is ignored: there is no listener, and the local state below
            // is cleared right after the call returns.
            logoutPlatform(activity, userType, null);
        }
        dao.setLastLoginUserType(activity, UserType.NULL_TYPE);
        dao.setLoginState(activity, false);
        // Besides the stored flag, the in-memory account is marked logged out, so code that reads
        // AccountInfo sees the change at once.
        AccountInfo.getInstance().setLoggedIn(false);
    }

    /**
     * Without a platform the user picks one on the SDK's bind screen.
     */
    @Override
    public void bindAccount(Activity activity) {
        // No callback is passed, so the outcome of a bind made on that screen does not come back
        // through this method.
        RiverSDKApi.getInstance().sqSDKPresentUserBindCenter(activity, null);
    }

    /**
     * Shows the SDK's login screen; a login there with another account reaches the game's
     * switch-account callback, anything else is only logged.
     */
    @Override
    public void switchAccount(Activity activity) {
        RiverSDKApi.getInstance().sqSDKPresentLoginView(activity, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> params) {
                LogHelper.d(TAG, "switchAccount status = " + status + " params = " + params);
            }
        });
    }

    /**
     * Signs in to the platform of userType, then passes its credentials to the platform's bind
     * hook. A cancelled or failed sign-in reaches the callback as onFailure, a sign-in error as
     * onError.
     */
    public void bindAccount(final Activity activity, final UserType userType, final LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "bindAccount userType = " + userType);
        AuthHandler handler = AuthHandler.get(userType);
        if (handler == null) {
            callback.onFailure(0, "bind of " + userType + " is not supported");
            return;
        }
        // This is the same sign-in as login; only a success takes a different path, into
        // dispatchBind instead of straight to the callback.
        handler.auth(activity, null, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                dispatchBind(activity, userType, result, callback);
            }

            @Override
            public void onCancel() {
                callback.onFailure(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, String> extBundle) {
                callback.onError(errorCode, msg);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                callback.onFailure(failureCode, msg);
            }
        });
    }

    /**
     * Picks the bind hook for userType and reads its credentials by fixed Bundle keys; a key the
     * handler did not set arrives as null. isAutoLogin is always false on this path. Example: a
     * GOOGLE_TYPE result holding accessToken, authCode and idToken calls bindGoogle with those
     * three values, with idToken as the openId parameter.
     */
    private void dispatchBind(Activity activity, UserType userType, Bundle auth, LoginCallback<Map<String, String>> callback) {
        switch (userType) {
            case FACEBOOK_TYPE:
                bindFacebook(activity, auth.getString("userId"), auth.getString("accessToken"),
                        auth.getString("businessToken"), false, callback);
                break;
            case GOOGLE_TYPE:
                bindGoogle(activity, auth.getString("accessToken"), auth.getString("authCode"),
                        auth.getString("idToken"), false, callback);
                break;
            case TWITTER_TYPE:
                bindTwitter(activity, auth.getString("userId"), auth.getString("userName"),
                        auth.getString("authToken"), auth.getString("authSecret"), false, callback);
                break;
            case LINE_TYPE:
                bindLine(activity, auth.getString("userId"), auth.getString("accessToken"), false, callback);
                break;
            case NAVER_TYPE:
                bindNaver(activity, auth.getString("accessToken"), false, callback);
                break;
            case HUAWEI_TYPE:
                bindHuawei(activity, auth.getString("ts"), auth.getString("playerId"),
                        auth.getString("playerLevel"), auth.getString("playerSign"), false, callback);
                break;
            case VK_TYPE:
                bindVk(activity, auth.getString("accessToken"), auth.getString("userId"), false, callback);
                break;
            // Any other type, NULL_TYPE included, fails with code 0 even though the sign-in itself
            // succeeded.
            default:
                callback.onFailure(0, "bind of " + userType + " is not supported");
                break;
        }
    }

    /**
     * Each hook left as it is fails at once with code 0, so a platform can bind only where a
     * subclass overrides its hook. isAutoLogin is passed through for that override and is false
     * when the call comes from dispatchBind.
     */
    protected void bindFacebook(Activity activity, String fbUserId, String token, String businessToken, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of facebook is not supported");
    }

    protected void bindGoogle(Activity activity, String accessToken, String googleAuthCode, String openId, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of google is not supported");
    }

    protected void bindTwitter(Activity activity, String userId, String userName, String authToken, String authSecret, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of twitter is not supported");
    }

    protected void bindLine(Activity activity, String lineUserId, String accessToken, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of line is not supported");
    }

    protected void bindNaver(Activity activity, String accessToken, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of naver is not supported");
    }

    protected void bindHuawei(Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of huawei is not supported");
    }

    protected void bindVk(Activity activity, String accessToken, String vkUserId, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        callback.onFailure(0, "bind of vk is not supported");
    }

    /**
     * Signs out of the platform's SDK (auth type 1). The listener may be null.
     */
    public void logoutPlatform(Activity activity, UserType userType, AuthListener<Bundle> listener) {
        // When there is no handler for the type, nothing happens and the listener is never called.
        AuthHandler handler = AuthHandler.get(userType);
        if (handler != null) {
            // Auth type 1 asks the handler to sign out; a null listener is passed through
            // unchanged.
            handler.auth(activity, null, 1, listener);
        }
    }

    /**
     * Unbinds the platform from the logged-in account at the platform's sdk_unbind path. The sign
     * is the same for every platform: uid + loginToken + gameCode + timeStamp + secretKey. On
     * result 1 the bind information of the reply is stored and the callback gets code 1 with msg
     * and the IS_BIND_* and *_NAME fields; otherwise onFailure(0, msg); a request error is
     * onError(10001, msg).
     */
    public void unbindAccount(final Activity activity, final UserType userType, final LoginCallback<Map<String, String>> callback) {
        // Only the seven platforms in unbindPath can be unbound; any other type fails with code 0
        // before a request is sent.
        String path = unbindPath(userType);
        if (path == null) {
            callback.onFailure(0, "unbind of " + userType + " is not supported");
            return;
        }
        // The game identifiers and the signing secret come from the SDK configuration; the secret
        // goes only into the sign, never into the parameters.
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        // uid and loginToken identify the logged-in session and go into both the sign and the
        // parameters.
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();
        String timeStamp = AppUtils.getTimeStamp();
        // The fields are joined with no separators, in this fixed order. Example: uid "100",
        // loginToken "t", gameCode "g", timeStamp "1700000000" and secretKey "k" sign the text
        // "100tg1700000000k". A null field adds the text "null". gameServerId and gameId are sent
        // but not signed.
        String sign = SignEncryptor.encrypt(uid + loginToken + gameCode + timeStamp + secretKey);

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("uid", uid);
        params.putString("sign", sign);
        params.putString("loginToken", loginToken);
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        String url = ApiUrlProvider.getInstance().getUrl(1, path);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                // msg is read first because both the failure answer and the success answer carry
                // it.
                String msg = reply.optString("msg");
                // A missing result reads as 0 and counts as failure.
                if (reply.optInt("result") != 1) {
                    callback.onFailure(0, msg);
                    return;
                }
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                JSONObject data = reply.optJSONObject("data");
                // A successful reply without data still succeeds, with only msg in the map and
                // nothing stored.
                if (data != null) {
                    // The application context is passed so the stored data does not depend on this
                    // activity. The whole data object is saved, not only the keys picked below.
                    LoginDao.getInstance().saveLoginInfo(activity.getApplicationContext(), userType, data);
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only bind flags and display names reach the caller: keys such as
                        // IS_BIND_X or X_NAME are kept, and every other key of data is dropped.
                        // Values come out as text through optString.
                        if (key.startsWith("IS_BIND_") || key.endsWith("_NAME")) {
                            result.put(key, data.optString(key));
                        }
                    }
                }
                callback.onSuccess(1, result);
            }

            @Override
            public void callbackError(String msg) {
                // Request-level failures are kept apart from server refusals by the fixed code
                // 10001 and the onError path.
                callback.onError(10001, msg);
            }
        };
        // RequestEntity.obtain wraps the signed parameters, and the reply comes back through
        // jsonCallback.
        NetworkClient.getInstance().request(activity, url, RequestEntity.obtain(params), true, jsonCallback);
    }

    /**
     * Maps each supported UserType to its server unbind path; null means unbind is not offered for
     * that type.
     */
    private static String unbindPath(UserType userType) {
        switch (userType) {
            case FACEBOOK_TYPE:
                return "facebook/sdk_unbind";
            case GOOGLE_TYPE:
                return "google/sdk_unbind";
            case TWITTER_TYPE:
                return "twitter/sdk_unbind";
            case LINE_TYPE:
                return "line/sdk_unbind";
            case NAVER_TYPE:
                return "naver/sdk_unbind";
            case HUAWEI_TYPE:
                // HUAWEI_TYPE uses the hw_login prefix rather than a name that matches the type.
                return "hw_login/sdk_unbind";
            case VK_TYPE:
                return "vk/sdk_unbind";
            default:
                return null;
        }
    }
}
