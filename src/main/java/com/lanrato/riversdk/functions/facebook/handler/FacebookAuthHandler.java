/*
 * Adapts the FacebookSdk wrapper to the AuthHandler contract so that login and logout can be
 * driven by numeric auth types. The first auth call sets up the sdk through initPlatform if that
 * has not happened yet. SDK callbacks are passed through unchanged to the caller's AuthListener.
 * Activity results must be forwarded through onActivityResult to this handler's own sdk instance.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;

public class FacebookAuthHandler extends AuthHandler {
    public static final String TAG = "FacebookAuthHandler";

    private FacebookSdk sdk;
    /**
     * Set by initPlatform just before sdk.init runs, so auth initializes only while it is still
     * false.
     */
    private boolean initialized = false;

    public FacebookAuthHandler() {
        sdk = new FacebookSdk();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void release(Context context) {

    }

    @Override
    public void initPlatform(Context context, PlatformInfo.Config config, AuthListener<Integer> listener) {
        // Reports success with the value 1 once sdk.init returns; a null listener is allowed,
        // which auth relies on.
        LogHelper.i(TAG, "init config = " + StringUtils.toString(config));
        if (sdk != null) {
            initialized  = true;
            sdk.init(context);
            if (listener != null) {
                listener.onSuccess(1);
            }
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int type, AuthListener<Bundle> listener) {
        // Passes an empty Bundle, so login falls back to the default login behavior of 1.
        auth(activity, config, type, new Bundle(), listener);
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int type, Bundle extra, AuthListener<Bundle> listener) {
        LogHelper.i(TAG, "auth type = " + type + " config = " + StringUtils.toString(config));
        if (sdk != null) {
            if (!initialized) {
                // Uses the application context and a null listener, so the caller's Bundle
                // listener is never given the Integer init result.
                initPlatform(activity.getApplicationContext(), config, null);
            }

            // Type 0 logs in, 1 logs out and 2 logs in and also asks for user info; any other
            // value does nothing and never calls the listener.
            switch (type) {
            case 0: // login
                login(activity, false, extra, listener);
                break;
            case 1: // logout
                logout(listener);
                break;
            case 2: // login and fetch user info
                login(activity, true, extra, listener);
                break;
            default:
                break;
            }
        }
    }

    private void login(Activity activity, boolean isGetUserInfo, Bundle extra, final AuthListener<Bundle> listener) {
        // With a null listener the sdk login is not started at all.
        if (listener != null) {
            int loginbehavior = 1;
            if (extra != null) {
                // Reads the behavior from the extra Bundle, defaulting to 1 when the key is
                // missing, for example with the empty Bundle from the shorter overload.
                loginbehavior = extra.getInt("FB_LOGINBEHAVIOR", 1);
            }
            sdk.login(activity, isGetUserInfo, loginbehavior, new FacebookSdk.Callback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    listener.onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    private void logout(AuthListener<Bundle> listener) {
        // Success is reported with an empty Bundle as soon as sdk.logout returns; the logout
        // itself runs even without a listener.
        sdk.logout();
        if (listener != null) {
            listener.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sdk != null) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }
}
