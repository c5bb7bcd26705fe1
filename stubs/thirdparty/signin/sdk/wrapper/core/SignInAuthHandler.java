package thirdparty.signin.sdk.wrapper.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;

/**
 * STAND-IN for the sign-in services other than Facebook: Google Sign-In, Twitter (OAuth 1),
 * LINE Login, Naver Login, Huawei HMS game player sign-in and VK ID. One class for all of them,
 * built with the platform name ("google", "twitter", "line", "naver", "huawei", "vk"); no
 * network, no UI.
 * <p>
 * A login (auth type 0 or 2) succeeds at once (unless a test's {@link #cancelNextLogin()} has the
 * user cancel it) with every credential the SDK's login and
 * bind code reads: "userId", "userName", "accessToken", "authCode", "idToken" (Google), "authToken",
 * "authSecret" (Twitter), "ts", "playerId", "playerLevel", "playerSign" (Huawei). Each is derived
 * from the device (ANDROID_ID, else the package name) and the platform, so one device signs in as
 * the same user of a platform every time; only the Huawei ts and playerSign change per sign-in.
 * A logout (type 1) answers an empty Bundle.
 */
public class SignInAuthHandler extends AuthHandler {

    private static volatile boolean cancelNextLogin;

    private final String platform;

    /** A test's call: the user cancels the next sign-in, whichever platform it is. */
    public static void cancelNextLogin() {
        cancelNextLogin = true;
    }

    public SignInAuthHandler(String platform) {
        this.platform = platform;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void release(Context context) {
    }

    @Override
    public void initPlatform(Context context, PlatformInfo.Config config, AuthListener<Integer> listener) {
        if (listener != null) {
            listener.onSuccess(1);
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int type, AuthListener<Bundle> listener) {
        auth(activity, config, type, new Bundle(), listener);
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int type, Bundle extra, AuthListener<Bundle> listener) {
        if (listener == null) {
            return;
        }
        if (type == 1) {
            listener.onSuccess(new Bundle());
            return;
        }
        if (type != 0 && type != 2) {
            listener.onFailure(-2, "unknown auth type " + type);
            return;
        }
        if (cancelNextLogin) {
            cancelNextLogin = false;
            listener.onCancel();
            return;
        }
        String hash = FacebookSdk.sha256(FacebookSdk.deviceKey(activity) + "|" + platform);
        String userId = "1" + FacebookSdk.digits(hash, 11);
        String ts = String.valueOf(System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("userName", platform + "_user_" + userId.substring(8));
        bundle.putString("accessToken", platform + "." + hash.substring(0, 32));
        bundle.putString("authCode", "4/" + hash.substring(32, 56));
        bundle.putString("idToken", "id." + hash.substring(8, 40));
        bundle.putString("authToken", userId + "-" + hash.substring(16, 40));
        bundle.putString("authSecret", FacebookSdk.sha256("secret|" + hash).substring(0, 32));
        bundle.putString("ts", ts);
        bundle.putString("playerId", userId);
        bundle.putString("playerLevel", "1");
        bundle.putString("playerSign", FacebookSdk.sha256(ts + userId).substring(0, 40));
        listener.onSuccess(bundle);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No sign-in screen is shown, so no result is awaited.
    }

    @Override
    public String getName() {
        return platform + "Auth";
    }
}
