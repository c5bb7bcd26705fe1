/*
 * Sends bind and unbind requests for third-party accounts (VK, Facebook, Google, Naver, Twitter,
 * Huawei, Line) to the SDK server and reports the outcome through a LoginCallback. Each bind
 * override reads game settings from GameConfig and the current session from AccountInfo, joins
 * selected fields in a fixed order into a string signed by SignEncryptor, posts the parameters
 * through NetworkClient, and passes the JSON reply to handleBindResponse. Unbinding starts in
 * unbind or unbindByType, which first show a popup through PopupHelper and continue only when it
 * reports success. unbindByType then picks a per-platform URL and goes through requestUnbind and
 * handleUnbindResponse. On success both paths store the returned data through GlobalLoginDao and
 * answer with a map of binding states read from GlobalUserInfo.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignEncryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.DefaultAuthProvider;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.global.bind.popup.PopupHelper;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.GlobalUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定账号功能扩展类
 */

public class GlobalBindManagerImpl extends DefaultAuthProvider {
    /**
     * Log tag passed to every LogHelper call in this class.
     */
    public static final String TAG = "GlobalBindManagerImpl";
    //-------------------------解绑相关----------------------------------------

    /**
     * 解绑弹窗处理完成后，进行解绑操作
     * @param activity
     * @param userType
     * @param listener
     */
    private void unbindAfterPopup(Activity activity, UserType userType, LoginCallback<Map<String, String>> listener) {
        // Delegates to the inherited unbindAccount, so this path skips dispatchUnbind and its
        // per-platform URLs. It is reached from the popup in unbind and from the Twitter error
        // branch in handleTwitterError.
        unbindAccount(activity, userType, listener);
    }

    /** 发起解绑逻辑 */
    private void dispatchUnbind(Activity activity, UserType userType, LoginCallback<Map<String, String>> callback) {
        // Maps the enum to its platform-specific unbind helper. A null userType throws
        // NullPointerException here, because a Java switch on an enum dereferences it.
        switch (userType) {
            case FACEBOOK_TYPE:
                unbindFacebook(activity,callback);
                break;
            case GOOGLE_TYPE:
                unbindGoogle(activity,callback);
                break;
            case TWITTER_TYPE:
                unbindTwitter(activity,callback);
                break;
            case LINE_TYPE:
                unbindLine(activity,callback);
                break;
            case NAVER_TYPE:
                unbindNaver(activity,callback);
                break;
            case HUAWEI_TYPE:
                unbindHuawei(activity,callback);
                break;
            case VK_TYPE:
                unbindVk(activity,callback);
                break;

            // Any other type sends no request, and the callback is never called.
            default:
                break;
        }
    }

    private void unbindLine(Activity activity, LoginCallback<Map<String, String>> callback) {
        // Each unbind helper differs only in the endpoint path and the UserType passed on; signing
        // and the request itself are shared in requestUnbind.
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "line/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.LINE_TYPE, callback);
    }

    private void unbindNaver(Activity activity, LoginCallback<Map<String, String>> callback) {
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "naver/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.NAVER_TYPE, callback);
    }

    private void unbindTwitter(Activity activity, LoginCallback<Map<String, String>> callback) {
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "twitter/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.TWITTER_TYPE, callback);
    }

    /**
     * Lazily created singleton; volatile makes a fully built instance visible to other threads
     * under the double-checked locking in getInstance.
     */
    private static volatile GlobalBindManagerImpl instance;

    private GlobalBindManagerImpl() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads that both passed the first check from each creating one.
     */
    public static GlobalBindManagerImpl getInstance() {
        if (instance == null) {
            synchronized (GlobalBindManagerImpl.class) {
                // Re-checked inside the lock because another thread may have created the instance
                // between the outer check and acquiring the lock.
                if (instance == null) {
                    instance = new GlobalBindManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The Facebook unbind endpoint; the request is signed and sent by requestUnbind like every
     * other platform.
     */
    private void unbindFacebook(Activity activity, LoginCallback<Map<String, String>> callback) {
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "facebook/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.FACEBOOK_TYPE, callback);
    }

    /**
     * The Google unbind endpoint, following the same pattern as the other unbind helpers.
     */
    private void unbindGoogle(Activity activity, LoginCallback<Map<String, String>> callback) {
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "google/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.GOOGLE_TYPE, callback);
    }

//------------------------------------------------------------------------------------------------
    //                                  绑定相关
//------------------------------------------------------------------------------------------------
    @Override
    protected void bindVk(final Activity activity, String accessToken, String vkUserId, boolean isAutoLogin, final LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerForVKBind");
        // Short account-type code for this platform; the others are "fb", "google", "naver", "tw",
        // "huawei" and "line". It is written to AccountInfo before the request is sent, so it
        // stays set even if the bind fails.
        String curAccountType = "vk";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);

        // Game identifiers are read from the SDK config on every call, so config changes apply to
        // the next request.
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        // One timestamp value goes both into the sign and into the timeStamp parameter; reading it
        // twice could yield two different values that no longer match.
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // 请求服务器回调
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();

        // 生成登录门户接口需要的sign
        // sign = 加密(vkUid + uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // The order of the appends defines the signed text, so reordering changes the sign.
        // Example: vkUserId "v9", uid "u1", loginToken "tk", gameCode "gc", timeStamp "1700",
        // secretKey "sk" gives "v9u1tkgc1700sk" before encryption. The secret key is signed but
        // never sent as a parameter.
        signTemp.append(vkUserId).append(uid).append(loginToken).append(gameCode)
                .append(timeStamp).append(secretKey);

        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("uid", uid);
        params.putString("loginToken", loginToken);
        params.putString("accessToken", accessToken);
        params.putString("sign", fianlSign);
        params.putString("type", "1");// 1:绑定
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("vkUid", vkUserId);

        // The Bundle is wrapped into the request body; every value put above is sent as a string
        // field.
        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "vk/sdk_bind");
        // Both outcomes end in the caller's callback: a server reply goes to handleBindResponse,
        // and a transport error goes to onError.
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResponse(activity, response, UserType.VK_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                // A request that returned no usable reply is reported with code 10001 through
                // onError. A reply with a non-1 result is reported through onFailure with code 0
                // in handleBindFailure instead.
                callback.onError(10001, errorMessage);
            }
        };
        // The reply handler above is given to the client; nothing after this call depends on the
        // response.
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    @Override
    protected void bindFacebook(final Activity activity , String fbUserId, String accessToken, String businessToken, boolean isAutoLogin, final LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG , "requestServerFacebookBind");
        String curAccountType = "fb";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);

        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // The Facebook app ID is read from the same SDK config and is used twice: at the head of
        // the signed text and as the appId parameter.
        String facebookAppId = GameConfig.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        // 请求服务器回调
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();

        // 生成登录门户接口需要的sign
        // sign = 加密(facebookAppId + businessToken + accessToken + uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // The Facebook sign starts with the app ID and the business token. The rest follows the
        // shared order: uid, loginToken, gameCode, timeStamp, secretKey.
        signTemp.append(facebookAppId).append(businessToken)
				.append(accessToken).append(uid).append(loginToken)
				.append(gameCode).append(timeStamp).append(secretKey);

        // The signed string also contains the access token and business token, which are sent as
        // their own parameters so the server gets every signed value.
        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("accessToken", accessToken);
        params.putString("businessToken", businessToken);
        params.putString("appId", facebookAppId);
        params.putString("loginToken", loginToken);
        params.putString("uid", uid);
        params.putString("sign", fianlSign);
        params.putString("type", "1");// 1:绑定
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "facebook/sdk_bind");
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResponse(activity, response, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }


    /**
     * 向我的服务器，请求google账号绑定
     */
    @Override
    protected void bindGoogle(final Activity activity, String accessToken, String googleAuthCode, String openId, boolean isAutoLogin, final LoginCallback<Map<String, String>> callback) {
        // Same flow as the other binds, logged at debug level, with the Google auth code and
        // openId leading the signed text.
        LogHelper.d(TAG , "requestServerGoogleBind");
        String curAccountType = "google";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);

        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        // 请求服务器回调
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();

        // 生成登录门户接口需要的sign
        // sign = 加密(code + idToken + uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // Example: authCode "c", openId "o", uid "u1", loginToken "tk", gameCode "gc", timeStamp
        // "1700", secretKey "sk" gives "cou1tkgc1700sk".
        signTemp.append(googleAuthCode).append(openId).append(uid).append(loginToken).append(gameCode)
                .append(timeStamp).append(secretKey);

        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        // The openId argument is sent under the key idToken, and the auth code under the key code.
        params.putString("idToken", openId);
        params.putString("code", googleAuthCode);
        params.putString("uid", uid);
        params.putString("loginToken", loginToken);
        params.putString("sign", fianlSign);
        params.putString("type", "1");// 1:绑定
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "google/sdk_bind");
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResponse(activity, response, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    private void unbindHuawei(Activity activity, LoginCallback<Map<String, String>> callback) {
        // Huawei uses the hw_login path prefix rather than the platform name.
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "hw_login/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.HUAWEI_TYPE, callback);
    }

    @Override
    protected void bindNaver(final Activity activity, String accessToken, boolean isAutoLogin, final LoginCallback<Map<String, String>> callback) {
        // Naver signs only its access token ahead of the shared session fields.
        LogHelper.i(TAG, "requestSesrverForNaver");
        String curAccountType = "naver";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);

        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // 请求服务器回调
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();
        // 生成登录门户接口需要的sign
        // sign = 加密(naverAccessToken + uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // Example: accessToken "a", uid "u1", loginToken "tk", gameCode "gc", timeStamp "1700",
        // secretKey "sk" gives "au1tkgc1700sk".
        signTemp.append(accessToken).append(uid).append(loginToken).append(gameCode)
                .append(timeStamp).append(secretKey);

        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("uid", uid);
        params.putString("loginToken", loginToken);
        params.putString("accessToken", accessToken);
        params.putString("sign", fianlSign);
        params.putString("type", "1");// 1:绑定
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "naver/sdk_bind");
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResponse(activity, response, UserType.NAVER_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    @Override
    protected void bindTwitter(final Activity activity, String userId, String userName, String authToken, String authSecret, boolean isAutoLogin, final LoginCallback<Map<String, String>> callback) {
        // Twitter signs the OAuth token and secret ahead of the shared session fields and sends
        // both as parameters.
        LogHelper.i(TAG, "requestServerTwitterBind");
        String curAccountType = "tw";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);

        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // 请求服务器回调
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();

        // 生成登录门户接口需要的sign
        // sign = 加密(authToken + authSecret + uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // Example: authToken "t", authSecret "s", uid "u1", loginToken "tk", gameCode "gc",
        // timeStamp "1700", secretKey "sk" gives "tsu1tkgc1700sk".
        signTemp.append(authToken).append(authSecret).append(uid).append(loginToken).append(gameCode)
                .append(timeStamp).append(secretKey);

        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("uid", uid);
        params.putString("loginToken", loginToken);
        params.putString("authToken", authToken);
        params.putString("authSecret", authSecret);
        params.putString("sign", fianlSign);
        params.putString("type", "1");// 1:绑定
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "twitter/sdk_bind");
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                // A Twitter reply can trigger an automatic logout and unbind in handleTwitterError
                // instead of a plain failure.
                handleBindResponse(activity, response, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    @Override
    protected void bindHuawei(Activity activity, String ts, String playerID, String playerLevel, String playerSSign, boolean isAutoLogin, LoginCallback<Map<String, String>> callback) {
        // Huawei builds its sign with string concatenation and sends a different parameter set: no
        // type and no gameServerId, plus the player fields.
        LogHelper.i(TAG, "requestServerForHuawei");
        String curAccountType = "huawei";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);
        // sign = 加密(appId + ts + playerId + playerLevel + playerSign + uid + loginToken + gameCode + timeStamp + secretKey)
        String timeStamp = AppUtils.getTimeStamp();
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();
        String scrertKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String appId = null;
        // The Huawei app ID is read from the manifest metadata through GameConfig, not from the
        // SDK config used for the other keys.
        String huaweiConfig = GameConfig.getInstance().getMetaData().getStringData("com.huawei.hms.client.appid");
        try {
            // Keeps the characters from index 6 onward; for example, a 10-character value keeps
            // its last 4. A null value or one shorter than six characters throws, the exception is
            // caught and logged, and appId stays null.
            appId = huaweiConfig.substring(6);
        } catch (Exception e) {
            e.printStackTrace();
           LogHelper.e(TAG , "original text:" + huaweiConfig +" huaweiConfig.subString exception:"+e.getMessage());
        }

        // In string concatenation a null part becomes the text "null", so a null appId or player
        // field is still signed, as that literal text.
        String sourceData = appId + ts + playerID + playerLevel + playerSSign + uid + loginToken + gameCode
                + timeStamp + scrertKey;
        String sign = SignEncryptor.encrypt(sourceData);

        // Every value that enters sourceData except the secret key is sent under its own key, so
        // the server receives every signed field.
        Bundle params = new Bundle();
        params.putString("appId", appId);
        params.putString("ts", ts);
        params.putString("playerId", playerID);
        params.putString("playerLevel", playerLevel);
        params.putString("playerSign", playerSSign);
        params.putString("uid", uid);
        params.putString("loginToken", loginToken);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "hw_login/sdk_bind");
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResponse(activity, response, UserType.HUAWEI_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    @Override
    protected void bindLine(final Activity activity, String lineUserId, String accessToken, boolean isAutoLogin, final LoginCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerForLine");
        String curAccountType = "line";
        AccountInfo.getInstance().setCurrentAccountType(curAccountType);

        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // 请求服务器回调
        String userId = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();
        // 生成登录门户接口需要的sign
        // sign = 加密(lineAccessToken + uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // Example: accessToken "a", uid "u1", loginToken "tk", gameCode "gc", timeStamp "1700",
        // secretKey "sk" gives "au1tkgc1700sk".
        signTemp.append(accessToken).append(userId).append(loginToken).append(gameCode)
                .append(timeStamp).append(secretKey);

        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("uid", userId);
        params.putString("loginToken", loginToken);
        params.putString("accessToken", accessToken);
        params.putString("sign", fianlSign);
        params.putString("type", "1");// 1:绑定
        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String serverUrl = ApiUrlProvider.getInstance().getUrl(1, "line/sdk_bind");
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                handleBindResponse(activity, response, UserType.LINE_TYPE, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    /**
     * 向我的服务器，请求解绑
     */
    private void requestUnbind(final Activity activity, final String serverUrl, final UserType userType, final LoginCallback<Map<String, String>> callback) {
        // Shared by every per-platform unbind helper; the platform is told apart only by serverUrl
        // and by the userType passed to the reply handler.
        LogHelper.i(TAG , "requestServerUnbind");
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String gameServerId = AccountInfo.getInstance().getGameServerId();
        String timeStamp = AppUtils.getTimeStamp();
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        // 请求服务器回调
        String uid = AccountInfo.getInstance().getUid();
        String loginToken = AccountInfo.getInstance().getLoginToken();

        // 生成登录门户接口需要的sign
        // sign = 加密(uid + loginToken + gameCode + timeStamp + secretKey)
        StringBuilder signTemp = new StringBuilder();
        // The unbind sign has no platform-specific field. Example: uid "u1", loginToken "tk",
        // gameCode "gc", timeStamp "1700", secretKey "sk" gives "u1tkgc1700sk".
        signTemp.append(uid).append(loginToken).append(gameCode).append(timeStamp).append(secretKey);

        String fianlSign = SignEncryptor.encrypt(signTemp.toString());
        // No type parameter is sent here, unlike most bind requests; the endpoint path alone marks
        // this as an unbind.
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("uid", uid);
        params.putString("sign", fianlSign);
        params.putString("loginToken", loginToken);

        params.putString("gameServerId", gameServerId);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        JsonCallback responseCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackSuccess(JSONObject response) {
                // The application context is passed rather than the activity, because the handler
                // only needs a Context to save login info.
                handleUnbindResponse(activity.getApplicationContext(), response, userType, callback);
            }

            @Override
            public void callbackError(String errorMessage) {
                callback.onError(10001, errorMessage);
            }
        };
        // serverUrl was chosen by the calling helper, for example the vk/sdk_unbind endpoint for
        // VK.
        NetworkClient.getInstance().request(activity, serverUrl, requestEntity, true, responseCallback);
    }

    //-----------------私有方法---------------------

    private void handleBindResponse(Activity activity, JSONObject response, UserType type, LoginCallback<Map<String, String>> callback) {
        // optInt returns 0 when result is missing or not a number, so such a reply counts as a
        // failure. optJSONObject returns null when data is absent.
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");

        // Only result 1 means success. Any other value, including 0 from a missing field, is
        // handled as a failure.
        if (result == 1) {
            //存储绑定信息
            GlobalLoginDao.getInstance().saveLoginInfo(activity.getApplicationContext(), type, data);
            Map<String, String> resultMap = buildResultMap(type, msg, data);
            callback.onSuccess(1, resultMap);
        } else {
            // The message comes from the server reply and may be empty, since optString returns an
            // empty string when msg is missing.
            handleBindFailure(activity, type, msg, data, callback);
        }
    }

    private void handleBindFailure(Activity activity, UserType type, String msg, JSONObject data, LoginCallback<Map<String, String>> callback) {
        // Only Twitter failures get special handling; every other platform reports onFailure with
        // code 0 and the server message.
        if (type == UserType.TWITTER_TYPE) {
            handleTwitterError(activity, data, msg, callback);
        } else {
            callback.onFailure(0, msg);
        }
    }

    private void handleTwitterError(Activity activity, JSONObject data, String msg, LoginCallback<Map<String, String>> callback) {
        // Without a data object there is no error code to inspect, so the plain failure is
        // reported.
        if (data != null) {
            String errorCode = data.optString("ERROR_CODE");
            // optString returns an empty string for a missing ERROR_CODE, so only an explicit "89"
            // takes this branch.
            if ("89".equals(errorCode)) {
                UserType type = UserType.TWITTER_TYPE;
                // The platform is logged out first with no callback, then the unbind runs without
                // a popup. The caller's callback then receives the outcome of that unbind rather
                // than the original bind failure.
                logoutPlatform(activity, type, null);
                unbindAfterPopup(activity, type, callback);
            } else {
                callback.onFailure(0, msg);
            }
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * Same result, msg and data parsing as handleBindResponse, but a failure is never routed to
     * platform-specific handling.
     */
    private void handleUnbindResponse(Context context, JSONObject response, UserType userType, LoginCallback<Map<String, String>> callback) {
        int result = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");
        if (result == 1) {
            // On success the returned data is saved for the unbound type before the result map is
            // built, matching the bind path.
            GlobalLoginDao.getInstance().saveLoginInfo(context, userType, data);
            Map<String, String> resultMap = buildResultMap(userType, msg, data);
            // 读取GP、FB、TW的绑定状态
            boolean isBindedGP = "1".equals(GlobalUserInfo.getInstance().getIsBindGp());
            boolean isBindedFB = "1".equals(GlobalUserInfo.getInstance().getIsBindFb());
            boolean isBindedTW = "1".equals(GlobalUserInfo.getInstance().getIsBindTw());
            callback.onSuccess(1, resultMap);
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * Builds the map handed to onSuccess. Apart from msg, every value comes from the
     * GlobalUserInfo singleton rather than from data, and both success handlers call this only
     * after saveLoginInfo.
     */
    private Map<String, String> buildResultMap(UserType type, String msg, JSONObject data) {
        HashMap<String, String> resultMap = new HashMap<>();
        // A null data object yields an empty map, so msg is dropped too, and the caller still gets
        // onSuccess with code 1.
        if (data == null) {
            return resultMap;
        }
        resultMap.put("msg", msg);

        // Fifteen entries are always written when data is present: msg, plus a bind flag and a
        // display name for each of the seven platforms.
        resultMap.put("IS_BIND_GP", GlobalUserInfo.getInstance().getIsBindGp());
        resultMap.put("GP_NAME", GlobalUserInfo.getInstance().getGpName());
        resultMap.put("IS_BIND_FB", GlobalUserInfo.getInstance().getIsBindFb());
        resultMap.put("FB_NAME", GlobalUserInfo.getInstance().getFbName());
        resultMap.put("IS_BIND_TW", GlobalUserInfo.getInstance().getIsBindTw());
        resultMap.put("TW_NAME", GlobalUserInfo.getInstance().getTwName());
        resultMap.put("IS_BIND_LINE", GlobalUserInfo.getInstance().getIsBindLine());
        resultMap.put("LINE_NAME", GlobalUserInfo.getInstance().getLineName());
        resultMap.put("IS_BIND_NAVER", GlobalUserInfo.getInstance().getIsBindNaver());
        resultMap.put("NAVER_NAME", GlobalUserInfo.getInstance().getNaverName());
        resultMap.put("IS_BIND_HW", GlobalUserInfo.getInstance().getIsBindHw());
        resultMap.put("HUAWEI_NAME", GlobalUserInfo.getInstance().getHuaweiName());
        resultMap.put("IS_BIND_VK", GlobalUserInfo.getInstance().getIsBindVk());
        resultMap.put("VK_NAME", GlobalUserInfo.getInstance().getVkName());

        return resultMap;
    }

    /**
     *Vk解绑
     * @param activity
     * @param callback
     */
    private void unbindVk(Activity activity, LoginCallback<Map<String, String>> callback) {
        // VK unbind endpoint; it is reached only through dispatchUnbind, which unbindByType calls.
        String apiUrl = ApiUrlProvider.getInstance().getUrl(1, "vk/sdk_unbind");
        requestUnbind(activity, apiUrl, UserType.VK_TYPE, callback);
    }



    /**
     * 统一处理解绑弹框的回调
     */
    public void unbind(final Activity activity, final UserType userType, final LoginCallback<Map<String, String>> callback) {
        // The popup result is wrapped so that only its success continues the unbind. Popup errors
        // and failures pass to the caller unchanged, with the popup's own codes.
        LoginCallback<Map<String, String>> listener = new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> extraData) {
                // Continues through unbindAfterPopup, which uses the inherited unbindAccount
                // rather than the per-platform endpoints in this class.
                unbindAfterPopup(activity, userType, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code,msg);
            }
        };
        // Nothing is sent to the server until the popup reports success through the listener.
        PopupHelper.getInstance().showUnbindDialog(activity, userType, listener);
    }

    /**
     * Shows the same unbind popup as unbind, but on success routes through dispatchUnbind to this
     * class's per-platform unbind endpoints.
     */
    public void unbindByType(final Activity activity, final UserType userType, final LoginCallback<Map<String, String>> callback) {
        LoginCallback<Map<String, String>> listener = new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> extraData) {
                // Types without a case in dispatchUnbind end here silently: no request is made,
                // and the callback is never called.
                dispatchUnbind(activity, userType, callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code,msg);
            }
        };
        PopupHelper.getInstance().showUnbindDialog(activity, userType, listener);
    }
}
