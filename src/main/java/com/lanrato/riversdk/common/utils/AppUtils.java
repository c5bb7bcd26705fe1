/*
 * Small static helpers used across the SDK: a time stamp in seconds for signing requests,
 * null-safe checks on activities and dialogs, connectivity state, and process exit. exitApp finds
 * the foreground activity through RiverSDKApplicationProxy.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * App-level helpers: request time stamps, activity and dialog state, network state, exit.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    /**
     * The current time in whole seconds since the epoch, as text. It is signed and sent as the
     * request's timeStamp.
     */
    public static String getTimeStamp() {
        // Integer division truncates, so 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * True when the activity exists and is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        // Null-safe, so callers can pass an activity reference that may already be cleared.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Same as {@link #isActivityAlive(Activity)}.
     */
    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    /**
     * Dismisses a showing dialog; null or an already closed dialog is left alone, and a dismiss
     * whose window is already gone is logged.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            // dismiss can throw when the dialog's window is already gone; catching it keeps a late
            // dismiss from crashing the app.
            dialog.dismiss();
        } catch (Exception e) {
            LogHelper.w(TAG, "dismissDialog failed: " + e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Closes the foreground activity and ends the app's process.
     */
    public static void exitApp() {
        LogHelper.i(TAG, "exitApp");
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        if (activity != null) {
            // Only the current activity is finished; killProcess then ends the whole process, and
            // every other activity goes with it.
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
