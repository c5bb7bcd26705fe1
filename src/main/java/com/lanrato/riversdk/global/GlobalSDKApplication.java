/*
 * Implements the SdkApplication hook for the global platform by logging the host application's
 * package name when onCreate runs.
 */
package com.lanrato.riversdk.global;

import android.app.Application;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.SdkApplication;

/**
 * Application delegate of the "global" platform.
 */
public class GlobalSDKApplication implements SdkApplication {
    private static final String TAG = "GlobalSDKApplication";

    @Override
    public void onCreate(Application application) {
        // Logging is the only work done here; no state is initialized.
        LogHelper.d(TAG, "onCreate " + application.getPackageName());
    }
}
