/*
 * Defines the operations every sign-in service offers, and keeps a shared cache of created
 * handlers keyed by UserType. get builds a handler lazily, from the module registry or by
 * reflection, and caches it only when the result really is an AuthHandler. onActivityResultAll
 * fans each activity result out to every cached handler. Both static methods lock on the class,
 * which guards the map.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.ManagerHolder;
import com.lanrato.riversdk.core.ObjectFactory;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * One third-party sign-in service. Auth type codes: 0 login, 1 logout, 2 login that also fetches
 * the user's profile. A login answers a Bundle with the credentials the SDK server checks.
 * <p>
 * One instance per UserType: Facebook's is the "FacebookAuth" module of the registry (the Facebook
 * init registers it); Google, Twitter, LINE, Naver, Huawei and VK come from the sign-in wrapper
 * module, created by class name with the platform name.
 */
public abstract class AuthHandler {
    private static final String TAG = "AuthHandler";

    private static final String SIGN_IN_HANDLER = "thirdparty.signin.sdk.wrapper.core.SignInAuthHandler";

    /**
     * Only touched inside the synchronized static methods, so the class lock is its only guard.
     */
    private static final Map<UserType, AuthHandler> handlers = new HashMap<>();

    public abstract void init(Context context);

    public abstract void release(Context context);

    public abstract void initPlatform(Context context, PlatformInfo.Config config, AuthListener<Integer> listener);

    public abstract void auth(Activity activity, PlatformInfo.Config config, int type, AuthListener<Bundle> listener);

    public abstract void auth(Activity activity, PlatformInfo.Config config, int type, Bundle extra, AuthListener<Bundle> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract String getName();

    /**
     * Hands an activity result (a sign-in screen's) to every handler created so far.
     */
    public static synchronized void onActivityResultAll(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every cached handler sees every result, so each one must ignore request codes that are
        // not its own.
        for (AuthHandler handler : handlers.values()) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The handler of a third-party UserType, created on first use; null for a type that has no
     * sign-in service (guest, account, DMM, migrate code) or when the module is absent.
     */
    public static synchronized AuthHandler get(UserType userType) {
        // A cached handler wins, so the registry or factory is asked at most once per type that
        // succeeded.
        AuthHandler handler = handlers.get(userType);
        if (handler != null) {
            return handler;
        }
        Object obj = null;
        // userType must not be null, since switching on null throws.
        switch (userType) {
            case FACEBOOK_TYPE:
                obj = ManagerHolder.getInstance().getRegistry().get("FacebookAuth");
                break;
            case GOOGLE_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
            case VK_TYPE:
                // Passes the type's login-type name from CallLoginType to the handler's one-String
                // constructor.
                obj = ObjectFactory.create(SIGN_IN_HANDLER, new Class<?>[]{String.class},
                        new Object[]{CallLoginType.get(userType)});
                break;
            default:
                break;
        }
        // instanceof is false for null, so an absent module or a wrong class returns null and
        // caches nothing, and the next call tries again.
        if (obj instanceof AuthHandler) {
            handler = (AuthHandler) obj;
            handlers.put(userType, handler);
        } else {
            LogHelper.w(TAG, "no auth handler for " + userType);
        }
        return handler;
    }
}
