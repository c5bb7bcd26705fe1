/*
 * Keeps one process-wide debug flag, which init sets from the SDK config and isDebug reads; while
 * the flag is on, showDebugTip posts a tip dialog onto the given Activity.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.view.DebugTipDialog;

public class DebugHelper {
    /**
     * volatile so that a value set on one thread is seen by readers on other threads.
     */
    private static volatile boolean debugEnabled;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    /**
     * Sets debug mode from the RiverSDK.Debug setting and, when it is on, tells the tester.
     */
    public static void init(Activity activity) {
        setDebug(GameConfig.getInstance().getSdkConfig().getBoolData("RiverSDK.Debug", false));
        showDebugTip(activity);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }


    public static void showDebugTip(final Activity activity) {
        if (debugEnabled) {
            // The dialog appears after a 400 ms delay through TaskExecutor; when debug is off
            // nothing is posted.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DebugTipDialog(activity).show();
                }
            }, 400L);
        }
    }
}
