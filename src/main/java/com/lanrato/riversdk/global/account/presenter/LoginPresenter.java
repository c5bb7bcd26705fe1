/*
 * Chooses one login manager when the presenter is built and forwards every login to it, so all
 * calls on one presenter share that manager. The per-platform methods only fix the UserType and go
 * through login, which passes no extra bundle. autoLogin wraps the game's SDKCallback in a
 * LoginCallback. The manager's success map reaches the game unchanged, and both kinds of failure
 * go back into the manager.
 */
package com.lanrato.riversdk.global.account.presenter;

import android.app.Activity;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.global.login.bind.BaseLoginManager;
import com.lanrato.riversdk.global.login.bind.DmmLoginManager;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;

import java.util.Map;

/**
 * Starts logins for the login view, its buttons and the SDK API. The login manager is the DMM one
 * on the DMM platform and the global one elsewhere.
 */
public class LoginPresenter {

    private final BaseLoginManager loginManager;

    public LoginPresenter() {
        // The platform is read once, here. A presenter built before the platform is set keeps the
        // manager chosen at that time.
        if (GameConfig.getInstance().getPlatform() == PlatformInfo.Platform.DMM) {
            loginManager = new DmmLoginManager();
        } else {
            loginManager = new GlobalBaseLoginManager();
        }
    }

    /**
     * Auto login for the game's callback: a success answers code 1 with the login map; a failure
     * goes through the manager's auto-login failure handling (popup, registered login callback).
     */
    public void autoLogin(final Activity activity, final SDKCallback callback) {
        // BaseLoginManager.handleLoginSuccess always answers code 1, so the game sees 1 with
        // userType, userId, sign and the other keys.
        loginManager.autoLogin(activity, new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                callback.onResult(code, data);
            }

            @Override
            public void onError(int code, String msg) {
                // Request errors (10001) arrive here and refused logins arrive in onFailure. Both
                // hand the raw message, which may be a reply's JSON text, to the same handler.
                loginManager.handleAutoLoginFailed(activity, code, msg, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                loginManager.handleAutoLoginFailed(activity, code, msg, callback);
            }
        });
    }

    public void login(Activity activity, UserType userType, LoginCallback<Map<String, String>> callback) {
        // With a null extra, a DMM_TYPE login in BaseLoginManager gets a null id, a null signature
        // and the auto-login flag set.
        loginManager.login(activity, userType, null, callback);
    }

    public void loginGuest(Activity activity, LoginCallback<Map<String, String>> callback) {
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    public void loginFacebook(Activity activity, LoginCallback<Map<String, String>> callback) {
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    public void loginGoogle(Activity activity, LoginCallback<Map<String, String>> callback) {
        login(activity, UserType.GOOGLE_TYPE, callback);
    }

    public void loginTwitter(Activity activity, LoginCallback<Map<String, String>> callback) {
        login(activity, UserType.TWITTER_TYPE, callback);
    }

    public void loginLine(Activity activity, LoginCallback<Map<String, String>> callback) {
        login(activity, UserType.LINE_TYPE, callback);
    }

    public void loginNaver(Activity activity, LoginCallback<Map<String, String>> callback) {
        login(activity, UserType.NAVER_TYPE, callback);
    }
}
