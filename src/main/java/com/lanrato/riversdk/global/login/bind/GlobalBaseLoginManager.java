/*
 * Provides the shared overseas login flow. autoLogin picks the login type from the last recorded
 * one and may switch to a cached login. handleAutoLoginFailed turns a failed automatic login into
 * a result, preferring a globally registered LOGIN callback over the one passed in. It may also
 * show a popup described inside the server's error message.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 海外 登陆管理基类
 */

public class GlobalBaseLoginManager extends BaseLoginManager {

    /**
     * 处理全局登陆登陆失败
     * 1. 如果注册了全局的登陆回调，就优先走全局的登陆回调
     * 2. 失败后判断是否需要弹出对话框
     */
    @Override
    public void handleAutoLoginFailed(final Activity activity, int errorCode, String errorMessage, SDKCallback callback) {
        LogHelper.w("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = " + errorCode + " errorMsg=" + errorMessage);
        ResultCallback currentCallback = callback;
        // A LOGIN callback registered with SDKCallbackInstance takes priority; if neither callback
        // exists, the failure is only logged.
        ResultCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (sdkCallback != null) {
            currentCallback = sdkCallback;
        }
        if (currentCallback != null) {
            try {
                // Text that is not a JSON object throws JSONException and is passed on unchanged
                // by the catch block.
                JSONObject resultObj = new JSONObject(errorMessage);
                // optInt yields 0 when NEED_POPUP is absent, so only an explicit 1 shows a popup;
                // a missing msg becomes an empty string.
                int needPopup = resultObj.optInt("NEED_POPUP");
                String popupContent = resultObj.optString("msg");
                if (needPopup == 1) {
                    final String url = resultObj.optString("POPUP_BTN_URL");
                    final String btnText = resultObj.optString("POPUP_BTN_TEXT");
                    LoginPopupHelper.showPopup(activity, popupContent, btnText, url);
                }
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", popupContent);
                // When a popup is shown, it is requested before the callback runs.
                currentCallback.onResult(errorCode, resultMap);
            } catch (JSONException e) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", errorMessage);
                currentCallback.onResult(errorCode, resultMap);
            }
        }
    }

    /**
     * 配置自动登录的方式
     */
    @Override
    public void autoLogin(Activity activity, LoginCallback<Map<String, String>> callback) {
        String lastLoginUserType = GlobalLoginDao.getInstance().getLastLoginUserType(activity);
        UserType lastUserType = UserType.toUserType(lastLoginUserType);
        UserType userType;
        //先判断有没有上次登陆数据，没有上次登陆数据，默认游客登陆，有上次登陆数据就走上次方式
        if (StringUtils.isEmpty(lastLoginUserType) || UserType.NULL_TYPE.toString().equals(lastLoginUserType)) {
            // With no usable record, the default is guest (anonymous) login.
            userType = UserType.ANYNOMOUS_TYPE;
        } else {
            // 上次是迁移码登陆时，自动登录改为游客登陆
            if (lastUserType == UserType.MIGRATE_CODE) {
                userType = UserType.ANYNOMOUS_TYPE;
                // The guest type is saved, so the next automatic login also reads a guest record.
                GlobalLoginDao.getInstance().setLastLoginUserType(activity, userType);
            } else {
                // The cache is on unless the config sets this key to false. When it is on and a
                // server cache exists, the cached login replaces the normal one and the method
                // returns early.
                boolean loginCacheEnable = GameConfig.getInstance().getSdkConfig().getBoolData("RiverSDK.OpenServerCache", true);
                userType = UserType.toUserType(lastLoginUserType);
                if (loginCacheEnable && GlobalLoginDao.getInstance().hasServerCache(activity)) {
                    //开启了服务端缓存时走缓存登陆
                    loginFromCache(activity, userType, callback);
                    return;
                }
            }
        }
        // Reached for the guest default, the migration-code fallback, or when the cache is off or
        // absent.
        login(activity, userType, null, callback);
    }

}
