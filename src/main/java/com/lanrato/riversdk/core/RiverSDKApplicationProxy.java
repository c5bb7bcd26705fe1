/*
 * Starts the SDK as the process starts. onCreate stores the application context, registers a
 * tracker for the foreground activity, reads PTCODE from the string resources, asks SdkFactory for
 * that platform's SdkApplication and runs its onCreate with this Application. The static getters
 * give other SDK code the context and the activity without passing them around. Both getters
 * return null before onCreate runs, and the activity is null after the current one is destroyed
 * until another is created or resumed.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * The SDK's Application (named in the manifest). Keeps the application context and the foreground
 * activity, and starts the platform's SdkApplication chosen by the string resource PTCODE.
 */
public class RiverSDKApplicationProxy extends Application {
    private static final String TAG = "RiverSDKApplicationProxy";

    private static Context sContext;
    /**
     * Volatile so that threads other than the main one, where the lifecycle callbacks run, see the
     * latest activity.
     */
    private static volatile Activity sCurrentActivity;

    private SdkApplication sdkApplication;

    public static Context getContext() {
        return sContext;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that code run from the platform's onCreate can already use getContext.
        sContext = getApplicationContext();
        // Registered before the platform starts so that every activity launched afterwards is
        // tracked.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // The platform code comes from a string resource, so the choice of SdkApplication is made
        // at build time by the resources.
        String platform = ResourceUtils.getString(this, "PTCODE");
        LogHelper.d(TAG, "onCreate platform:" + platform);
        sdkApplication = SdkFactory.createSdkApplication(platform);
        sdkApplication.onCreate(this);
    }

    /**
     * The last created or resumed activity is the current one, until it is destroyed.
     */
    private static class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sCurrentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the field only when the destroyed activity is the current one, so destroying
            // a background activity leaves the current one in place.
            if (sCurrentActivity == activity) {
                sCurrentActivity = null;
            }
        }
    }
}
