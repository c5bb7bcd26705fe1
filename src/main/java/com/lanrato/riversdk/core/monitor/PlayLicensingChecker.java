package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.LicenseCallback;
import com.lanrato.riversdk.core.LicenseVerifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play licence check of the app with the licence key of the settings (string LICENSE_KEY).
 * Every answer is logged and tracked; only allow means licensed.
 */
public class PlayLicensingChecker {
    private static final String TAG = "PlayLicensingChecker";

    private static final byte[] SALT = new byte[]{
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    private static volatile PlayLicensingChecker instance;

    private final Context context;

    private PlayLicensingChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    public void checkAccess() {
        String licenseKey = ResourceUtils.getString(context, "LICENSE_KEY");
        new LicenseVerifier(context, SALT, licenseKey).verify(new LicenseCallback() {
            @Override
            public void allow(int reason) {
                LogHelper.d(TAG, "licence allowed, reason " + reason);
                track("allow", reason);
            }

            @Override
            public void dontAllow(int reason) {
                LogHelper.w(TAG, "licence refused, reason " + reason);
                track("dontAllow", reason);
            }

            @Override
            public void applicationError(int errorCode) {
                LogHelper.e(TAG, "licence check error " + errorCode);
                track("applicationError", errorCode);
            }
        });
    }

    private void track(String result, int code) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("code", code);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "license_check", params);
    }
}
