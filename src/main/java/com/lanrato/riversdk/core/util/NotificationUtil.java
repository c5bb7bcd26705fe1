/*
 * Asks the user for notifications in the way the running Android release allows. From API 33 it
 * raises the runtime permission request. From API 26 to 32 it opens the app's notification
 * settings, and only when notifications are off. Below API 26 it does nothing. No state is kept,
 * so every call checks again.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Notification permission: on Android 13+ the system request for POST_NOTIFICATIONS; below it,
 * when the user turned notifications off, the app's notification settings.
 */
public class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    private static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Request code the activity's onRequestPermissionsResult receives for this request, so it must
     * differ from the other request codes that activity uses.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 10086;

    public static void requestNotificationPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        // This branch always returns, granted or not, so the settings page below is reached only
        // on releases before 33.
        if (Build.VERSION.SDK_INT >= 33) {
            if (activity.checkSelfPermission(PERMISSION_POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{PERMISSION_POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
            }
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null manager, or a release before 26, skips the step with no request and no log.
        if (Build.VERSION.SDK_INT >= 26 && manager != null && !manager.areNotificationsEnabled()) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            // startActivity throws when nothing handles the settings action; the failure is only
            // logged and the caller is not told.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                LogHelper.e(TAG, "open notification settings failed: " + e);
            }
        }
    }
}
