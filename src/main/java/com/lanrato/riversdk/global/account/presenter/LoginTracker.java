/*
 * Sends login-view and privacy-page steps to RiverDataMonitor as events named "login_view" or
 * "privacy", with the step as the action. Logins picked on the view start through a LoginPresenter
 * that is made on first use.
 */
package com.lanrato.riversdk.global.account.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * Tracks the login view's and the privacy page's steps, and starts a login picked there.
 */
public class LoginTracker {

    private LoginPresenter presenter;

    /**
     * A login-view step: "display", "account" or the picked login type's label.
     */
    public void track(String action) {
        RiverDataMonitor.getInstance().trackEvent("login_view", action);
    }

    /**
     * A privacy-page step: "display", "load_finish" or "agree".
     */
    public void trackPrivacy(String action) {
        RiverDataMonitor.getInstance().trackEvent("privacy", action);
    }

    public void login(Activity activity, UserType userType, LoginCallback<Map<String, String>> callback) {
        // Made lazily and then kept, so every later login reuses the manager chosen when the first
        // login ran.
        if (presenter == null) {
            presenter = new LoginPresenter();
        }
        presenter.login(activity, userType, callback);
    }
}
