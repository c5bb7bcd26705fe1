/*
 * Signs a DMM games ID and signature and posts them to the emulator login endpoint. The pair comes
 * from the caller or from the account stored in DmmIdentityManager. The reply goes to the base
 * class's handleLoginSuccess or handleLoginFailed, which report to the caller's LoginCallback.
 * autoLogin starts a device with no recorded login type on DMM login.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.encrypt.SignEncryptor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.LoginSession;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.LoginRequestCallback;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.DmmIdentityManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Dmm 一键登录
 */

public class DmmLoginManager extends GlobalBaseLoginManager {

    @Override
    protected void loginWithDmm(Activity activity, String dmmGamesId, String dmmGamesIdSignature, boolean isAutoLogin, LoginCallback<Map<String, String>> loginCallback) {
        LoginSession.getInstance().setLoginChannel("dmm");
        String timeStamp = AppUtils.getTimeStamp();
        String gameCode = GameConfig.getInstance().getSdkConfig().getStringData("GAMECODE");
        String productId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String token;
        String userId;
        // If either argument is empty, both values come from the stored account, so a caller's
        // partial pair is never mixed with stored data. A complete pair from the caller replaces
        // the stored account before it is used.
        if (StringUtils.isEmpty(dmmGamesIdSignature) || StringUtils.isEmpty(dmmGamesId)) {
            token = DmmIdentityManager.getInstance().getDmmGamesIdSignature();
            userId = DmmIdentityManager.getInstance().getDmmGamesId();
        } else {
            userId = dmmGamesId;
            token = dmmGamesIdSignature;
            DmmIdentityManager.getInstance().saveDmmAccount(dmmGamesId, dmmGamesIdSignature);
        }
        // The sign input is a plain concatenation in this fixed order, so reordering it changes
        // the signature. For example, token "t", user "u", game "g", time "1" and key "k" give
        // "tug1k" before encryption. The secret key is part of the signature but is not one of the
        // fields sent.
        String sign = token + userId + gameCode + timeStamp + secretKey;
        sign = SignEncryptor.encrypt(sign);
        Bundle extras = new Bundle();
        extras.putString("dmmUserId", userId);
        extras.putString("dmmGamesIdSignature", token);
        extras.putString("timeStamp", timeStamp);
        extras.putString("gameCode", gameCode);
        extras.putString("gameId", productId);
        extras.putString("sign", sign);
        RequestEntity requestEntity = RequestEntity.obtain(extras);

        String url = ApiUrlProvider.getInstance().getUrl(1, "dmm_emulator_login/emulator_login");

        String finalUserId = userId;
        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // Success and failure both report the user ID actually sent, which may be the
                // stored one rather than the argument.
                handleLoginSuccess(activity, UserType.DMM_TYPE, finalUserId, jsonObject, loginCallback);
            }


            @Override
            public void callbackError(String errorMessage) {
                // Every error reaches the caller with the fixed code 10001; only errorMessage
                // tells the causes apart.
                handleLoginFailed(activity, UserType.DMM_TYPE, finalUserId, 10001, errorMessage, loginCallback);
            }
        };
        // Nothing is returned here; the outcome reaches loginCallback only through the wrapped
        // callback above.
        NetworkClient.getInstance().request(activity, url, requestEntity, true, new LoginRequestCallback(UserType.DMM_TYPE, callback));
    }

    /**
     * 配置自动登录的方式
     * 没有上次登陆数据时走Dmm登陆，否则走上次的登陆方式
     */
    @Override
    public void autoLogin(Activity activity, LoginCallback<Map<String, String>> callback) {
        String lastLoginUserType = GlobalLoginDao.getInstance().getLastLoginUserType(activity);
        // An empty record and the stored NULL_TYPE name both fall back to DMM login. Any other
        // stored name is converted with UserType.toUserType and used for this login.
        UserType userType = StringUtils.isEmpty(lastLoginUserType) || UserType.NULL_TYPE.toString().equals(lastLoginUserType) ? UserType.DMM_TYPE : UserType.toUserType(lastLoginUserType);
        // This override never tries the server-side cache path that the base autoLogin uses.
        login(activity, userType, null, callback);
    }
}
