/*
 * Thin wrapper over android.util.Log with one method per level, each taking the caller's tag; the
 * tag-less e(String) uses the fixed SDK tag.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * The SDK's log facade: every line goes to android.util.Log under the caller's tag.
 */
public class LogHelper {

    private static final String TAG = "RiverSDK";

    private LogHelper() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null message still logs a
        // line.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Error line under the SDK's own tag.
     */
    public static void e(String msg) {
        e(TAG, msg);
    }
}
