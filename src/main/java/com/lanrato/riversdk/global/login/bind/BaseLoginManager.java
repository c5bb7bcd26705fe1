/*
 * Routes each login by UserType and sends every way through requestLogin, which adds the shared
 * signed fields and posts to host kind 1. Every LoginCallback answer starts in handleLoginSuccess
 * or handleLoginFailed. The class keeps no fields: state lives in singletons, with GlobalLoginDao
 * holding the last login type, uid and cache token, and AccountInfo and LoginSession holding the
 * running session. autoLogin and loginFromCache both end in login. Subclasses change a platform's
 * behaviour by overriding the protected loginWithDmm, handleLoginSuccess and handleLoginFailed.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignEncryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.LoginRequestCallback;
import com.lanrato.riversdk.core.LoginTrackingListener;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.LoginSession;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalUserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login state machine. {@link #login} picks the way by UserType: guest (by device), DMM GAMES
 * one-tap, or a third-party sign-in followed by the SDK server login with its credentials. Every
 * server login is signed (the type's own fields + gameCode + timeStamp + secretKey) and its reply
 * goes through {@link LoginRequestCallback}. A success is saved (GlobalLoginDao, AccountInfo),
 * welcomed with the banner and answered with the map the game reads.
 */
public class BaseLoginManager {
    private static final String TAG = "BaseLoginManager";

    /**
     * Logs in again the way the user last did; a guest login when there is no last login.
     */
    public void autoLogin(Activity activity, LoginCallback<Map<String, String>> callback) {
        // Whatever was stored, a null or NULL_TYPE result becomes a guest login, so an auto login
        // always tries some way.
        UserType userType = UserType.toUserType(GlobalLoginDao.getInstance().getLastLoginUserType(activity));
        if (userType == null || userType == UserType.NULL_TYPE) {
            userType = UserType.ANYNOMOUS_TYPE;
        }
        // No extra is passed, so a last login of DMM_TYPE runs loginWithDmm with a null id, a null
        // signature and the auto-login flag set.
        login(activity, userType, null, callback);
    }

    /**
     * Reports an auto-login failure to the game: to the login callback registered in
     * SDKCallbackInstance or, without one, to the given callback, with {"msg": errorMessage}.
     */
    public void handleAutoLoginFailed(Activity activity, int errorCode, String errorMessage, SDKCallback callback) {
        LogHelper.w(TAG, "handleAutoLoginFailed errorCode = " + errorCode + " errorMsg=" + errorMessage);
        // The error code becomes the result code as it is, so 10001 answers onResult(10001,
        // {msg=...}). With a null callback the failure is only a log line.
        if (callback != null) {
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("msg", errorMessage);
            callback.onResult(errorCode, resultMap);
        }
    }

    /**
     * Logs in with the given way. extra may be null; it carries "dmmGamesId" and
     * "dmmGamesIdSignature" for DMM_TYPE (else the saved pair is used), and is handed to the
     * sign-in service for the third-party types (e.g. "FB_LOGINBEHAVIOR").
     */
    public void login(Activity activity, UserType userType, Bundle extra, LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "login userType = " + userType);
        // Reset at the start of every login, so the answer's channelId is empty unless something
        // sets the channel while this login runs.
        LoginSession.getInstance().setLoginChannel("");
        switch (userType) {
            // A migrate code is used once; a later login with that type is a guest login.
            case MIGRATE_CODE:
            case ANYNOMOUS_TYPE:
                loginAsGuest(activity, callback);
                break;
            case DMM_TYPE:
                // isAutoLogin is true exactly when no extra came, which is the case for autoLogin
                // and for LoginPresenter.login.
                loginWithDmm(activity, extra == null ? null : extra.getString("dmmGamesId"),
                        extra == null ? null : extra.getString("dmmGamesIdSignature"), extra == null, callback);
                break;
            case FACEBOOK_TYPE:
            case GOOGLE_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
            case VK_TYPE:
                loginWithThirdParty(activity, userType, extra, callback);
                break;
            default:
                // Unsupported types fail with code 0, which handleLoginFailed answers as
                // onFailure.
                handleLoginFailed(activity, userType, "", 0, "login type " + userType + " is not supported", callback);
                break;
        }
    }

    /**
     * Logs in with the server cache token the last login left, without signing in to the third
     * party again. A refused or failed cache login clears the cache and runs the normal login.
     */
    public void loginFromCache(final Activity activity, final UserType userType, final LoginCallback<Map<String, String>> callback) {
        final GlobalLoginDao dao = GlobalLoginDao.getInstance();
        String uid = dao.getUid(activity);
        String cacheToken = dao.getServerCache(activity);
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("cacheToken", cacheToken);
        params.putString("userType", String.valueOf(userType));
        // The sign source is uid followed by cacheToken, and uid doubles as the userId for logs
        // and failures. For example, uid "42" and token "t" give the source "42t", which
        // requestLogin extends with gameCode, timeStamp and secretKey.
        requestLogin(activity, userType, "login/cache_login", params, uid + cacheToken, uid,
                new LoginCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(int code, Map<String, String> data) {
                        callback.onSuccess(code, data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Request errors take the same fallback as refusals, so any failed cache
                        // login retries.
                        onFailure(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "cache login failed, code = " + code + " msg = " + msg);
                        // Cleared before the retry so the refused token is not offered again. The
                        // retry goes through login and never comes back here, so it cannot loop.
                        dao.clearServerCache(activity);
                        // The retry has no extra, so a third-party type signs in to its service
                        // again.
                        login(activity, userType, null, callback);
                    }
                });
    }

    /**
     * DMM GAMES one-tap login; only the DMM platform's manager offers it.
     */
    protected void loginWithDmm(Activity activity, String dmmGamesId, String dmmGamesIdSignature, boolean isAutoLogin, LoginCallback<Map<String, String>> loginCallback) {
        // The base answers onFailure with code 0, whatever is passed. dmmGamesId, which may be
        // null, is only logged.
        handleLoginFailed(activity, UserType.DMM_TYPE, dmmGamesId, 0, "DMM login is not available on this platform", loginCallback);
    }

    private void loginAsGuest(Activity activity, LoginCallback<Map<String, String>> callback) {
        // The guest sign source is the device id alone. userId is empty because the account is
        // only known from the reply.
        String device = GameConfig.getInstance().getDeviceId();
        Bundle params = new Bundle();
        params.putString("device", device);
        requestLogin(activity, UserType.ANYNOMOUS_TYPE, "guest/sdk_login", params, device, "", callback);
    }

    /**
     * Signs in to the platform through its sign-in service, then logs in to the SDK server with
     * the credentials it answered. A cancelled sign-in fails with -1.
     */
    private void loginWithThirdParty(final Activity activity, final UserType userType, Bundle extra, final LoginCallback<Map<String, String>> callback) {
        AuthHandler handler = AuthHandler.get(userType);
        // A null handler fails like an unsupported type, with code 0.
        if (handler == null) {
            handleLoginFailed(activity, userType, "", 0, "login type " + userType + " is not supported", callback);
            return;
        }
        // An empty bundle replaces a null extra, so the handler always gets a bundle.
        handler.auth(activity, null, 0, extra == null ? new Bundle() : extra, new LoginTrackingListener(userType, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle auth) {
                requestThirdPartyLogin(activity, userType, auth, callback);
            }

            @Override
            public void onCancel() {
                // A cancelled sign-in answers code -1 as onFailure, with the localized user-cancel
                // text.
                handleLoginFailed(activity, userType, "", -1, ResourceUtils.getString(activity, "r1_user_cancel"), callback);
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, String> extBundle) {
                // Every sign-in error is mapped to 10001, so the caller gets onError. The
                // handler's own errorCode and extBundle are dropped.
                handleLoginFailed(activity, userType, "", 10001, msg, callback);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                // failureCode is kept, and handleLoginFailed still routes it by value, so a
                // failureCode of 10001 would arrive as onError.
                handleLoginFailed(activity, userType, "", failureCode, msg, callback);
            }
        }));
    }

    private void requestThirdPartyLogin(Activity activity, UserType userType, Bundle auth, LoginCallback<Map<String, String>> callback) {
        Bundle params = new Bundle();
        // userId defaults to "" when the sign-in result lacks it. Other missing keys come back as
        // null from getString, and string concatenation writes them as the text "null" into the
        // sign source.
        String userId = auth.getString("userId", "");
        String signSource;
        String path;
        switch (userType) {
            case FACEBOOK_TYPE:
                String appId = GameConfig.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
                params.putString("appId", appId);
                params.putString("accessToken", auth.getString("accessToken"));
                params.putString("businessToken", auth.getString("businessToken"));
                // The sign covers appId, then businessToken, then accessToken; changing this order
                // changes the sign, while the order of the puts above does not matter.
                signSource = appId + auth.getString("businessToken") + auth.getString("accessToken");
                path = "facebook/sdk_login";
                break;
            case GOOGLE_TYPE:
                // The Google auth code is sent under the key "code".
                params.putString("code", auth.getString("authCode"));
                params.putString("idToken", auth.getString("idToken"));
                signSource = auth.getString("authCode") + auth.getString("idToken");
                path = "google/sdk_login";
                break;
            case TWITTER_TYPE:
                params.putString("authToken", auth.getString("authToken"));
                params.putString("authSecret", auth.getString("authSecret"));
                signSource = auth.getString("authToken") + auth.getString("authSecret");
                path = "twitter/sdk_login";
                break;
            case HUAWEI_TYPE:
                String huaweiConfig = GameConfig.getInstance().getMetaData().getStringData("com.huawei.hms.client.appid");
                // The meta-data reads "appid=NNN"; the app id is what follows the prefix.
                String hwAppId = huaweiConfig != null && huaweiConfig.length() > 6 ? huaweiConfig.substring(6) : "";
                // A meta-data value of "appid=12345" (11 chars) gives substring(6) = "12345". A
                // null value, or one of 6 chars or fewer, gives an empty id, which is still sent
                // and signed.
                params.putString("appId", hwAppId);
                params.putString("ts", auth.getString("ts"));
                params.putString("playerId", auth.getString("playerId"));
                params.putString("playerLevel", auth.getString("playerLevel"));
                params.putString("playerSign", auth.getString("playerSign"));
                signSource = hwAppId + auth.getString("ts") + auth.getString("playerId")
                        + auth.getString("playerLevel") + auth.getString("playerSign");
                path = "hw_login/sdk_login";
                break;
            case VK_TYPE:
                params.putString("accessToken", auth.getString("accessToken"));
                params.putString("vkUid", userId);
                // The userId is sent as vkUid and is the whole sign source; the access token is
                // sent but not signed.
                signSource = userId;
                path = "vk/sdk_login";
                break;
            default:
                // LINE and Naver sign in with their access token alone.
                params.putString("accessToken", auth.getString("accessToken"));
                signSource = auth.getString("accessToken");
                // login sends only the seven third-party types here and the other five have cases,
                // so only LINE_TYPE and NAVER_TYPE reach this default.
                path = userType == UserType.LINE_TYPE ? "line/sdk_login" : "naver/sdk_login";
                break;
        }
        // The sign-in's userId is passed on for logs and failures, although only VK sends it to
        // the server.
        requestLogin(activity, userType, path, params, signSource, userId, callback);
    }

    /**
     * Posts a login request: the params plus timeStamp, gameCode, gameId and the sign of
     * signSource + gameCode + timeStamp + secretKey.
     */
    private void requestLogin(final Activity activity, final UserType userType, String path, Bundle params,
                              String signSource, final String userId, final LoginCallback<Map<String, String>> callback) {
        // For example, a guest device "d1" with gameCode "g", timeStamp "1000" and secretKey "k"
        // is signed as SignEncryptor.encrypt("d1g1000k"). secretKey only enters the sign and is
        // never put into the params.
        String timeStamp = AppUtils.getTimeStamp();
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // The caller's own bundle receives these keys; putString replaces any value it already
        // held under the same name.
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", SignEncryptor.encrypt(signSource + gameCode + timeStamp + secretKey));
        String url = ApiUrlProvider.getInstance().getUrl(1, path);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                handleLoginSuccess(activity, userType, userId, json, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                // Transport errors take code 10001, so the caller hears onError.
                handleLoginFailed(activity, userType, userId, 10001, errorMessage, callback);
            }
        };
        NetworkClient.getInstance().request(activity, url, RequestEntity.obtain(params), true,
                new LoginRequestCallback(userType, jsonCallback));
    }

    /**
     * Saves an accepted login reply (its "data": USER_ID, LOGIN_TOKEN, LOGIN_NAME, DISPLAY_NAME,
     * SIGN, TIMESTAMP, CACHE_TOKEN and the bind fields), starts the session, shows the welcome
     * banner and answers code 1 with userType, userId, sign, timeStamp, device, gameCode,
     * channelId, is_gp_bind, is_fb_bind, is_tw_bind and msg.
     */
    protected void handleLoginSuccess(final Activity activity, UserType userType, String userId, JSONObject json, LoginCallback<Map<String, String>> callback) {
        JSONObject data = json.optJSONObject("data");
        // A reply without a data object fails with code 0, as onFailure, with the whole reply text
        // as the message.
        if (data == null) {
            handleLoginFailed(activity, userType, userId, 0, json.toString(), callback);
            return;
        }
        Context context = activity.getApplicationContext();
        GlobalLoginDao dao = GlobalLoginDao.getInstance();
        // Everything is saved before the answer, so a game reacting to the callback already finds
        // the last login type and the user data stored.
        dao.saveUserData(context, userType, data);
        dao.saveAccount(context, null, null, userType);
        dao.setLastLoginUserType(context, userType);
        dao.saveLoginInfo(context, userType, data);

        AccountInfo accountInfo = AccountInfo.getInstance();
        // optString gives empty strings for missing keys, and the user is marked logged in either
        // way.
        accountInfo.setUid(data.optString("USER_ID"));
        accountInfo.setLoginToken(data.optString("LOGIN_TOKEN"));
        accountInfo.setLoginName(data.optString("LOGIN_NAME"));
        accountInfo.setLoggedIn(true);
        // Notification clicks held while logged out are reported now
        GlobalFirebaseManager.getInstance().processPendingClicks(context);

        // userId, sign and timeStamp come from the reply data, and device and gameCode from the
        // local config. The bind flags are read from GlobalUserInfo after the saves above.
        Map<String, String> result = new HashMap<>();
        result.put("userType", String.valueOf(userType));
        result.put("userId", data.optString("USER_ID"));
        result.put("sign", data.optString("SIGN"));
        result.put("timeStamp", data.optString("TIMESTAMP"));
        result.put("device", GameConfig.getInstance().getDeviceId());
        result.put("gameCode", GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE"));
        result.put("channelId", LoginSession.getInstance().getLoginChannel());
        result.put("is_gp_bind", GlobalUserInfo.getInstance().getIsBindGp());
        result.put("is_fb_bind", GlobalUserInfo.getInstance().getIsBindFb());
        result.put("is_tw_bind", GlobalUserInfo.getInstance().getIsBindTw());
        result.put("msg", json.optString("msg"));

        // For example, an empty DISPLAY_NAME with LOGIN_NAME "p1" welcomes "p1". When both are
        // empty, the banner shows an empty name.
        final String welcomeName = StringUtils.isNotEmpty(data.optString("DISPLAY_NAME"))
                ? data.optString("DISPLAY_NAME") : data.optString("LOGIN_NAME");
        // A finishing activity gets no banner, but the login still succeeds. The banner is posted
        // to the UI thread, so the callback below can run before it shows.
        if (AppUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new WelcomeDialog(activity).show(welcomeName);
                }
            });
        }
        // The code is always 1 here, not the reply's result.
        callback.onSuccess(1, result);
    }

    /**
     * Answers a failed login: a request error (10001) as onError, any other as onFailure. The
     * text is passed on as it came, so a refused reply's JSON (msg, NEED_POPUP ...) reaches the
     * auto-login failure handler whole.
     */
    protected void handleLoginFailed(Activity activity, UserType userType, String userId, int code, String msg, LoginCallback<Map<String, String>> callback) {
        LogHelper.w(TAG, "login failed, userType = " + userType + " userId = " + userId + " code = " + code + " msg = " + msg);
        // Only 10001 becomes onError. For example, -1 from a cancelled sign-in and 0 from a reply
        // without data both arrive as onFailure.
        if (code == 10001) {
            callback.onError(code, msg);
        } else {
            callback.onFailure(code, msg);
        }
    }
}
