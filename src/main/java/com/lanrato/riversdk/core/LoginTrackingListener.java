/*
 * Wraps an AuthListener and reports each failed outcome (cancel, error or failure) to
 * RiverDataMonitor twice, once plain and once under "third_auth", before passing the same call on
 * to the wrapped listener. Success is passed on without tracking. A null delegate is allowed, and
 * then only the tracking happens.
 */
package com.lanrato.riversdk.core;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * Tracking user login flow
 */
public class LoginTrackingListener implements AuthListener<Bundle> {
    /**
     * The login type attached to every failure event this listener records.
     */
    private UserType userType;
    private AuthListener listener;

    public LoginTrackingListener(UserType userType, AuthListener delegate) {
        this.userType = userType;
        this.listener = delegate;
    }

    @Override
    public void onSuccess(Bundle result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void onCancel() {
        // The cancel message comes from the app's string resources, not from the caller.
        String msg = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -1, msg);

        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String msg, Map<String, String> extBundle) {
        // Tracked with the fixed code 10001, not errorCode; the caller's code reaches only the
        // delegate.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", 10001, msg);

        if (listener != null) {
            listener.onError(errorCode, msg, extBundle);
        }
    }

    @Override
    public void onFailure(int failureCode, String msg) {
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, msg);

        if (listener != null) {
            listener.onFailure(failureCode, msg);
        }
    }
}
