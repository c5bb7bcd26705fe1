/*
 * Gives platform push handlers a shared base. Subclasses register the token, show the permission
 * dialog and report clicks and opens, while handleIntent decides which of those hooks an incoming
 * activity Intent reaches. The stored token lives in a private SharedPreferences file through
 * TokenStorage. An optional listener is told about an opened notification before the subclass
 * handles it.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * Base of a platform's push handling: keeps the last push token the server accepted, and turns an
 * Intent opened from a notification into a click report (its "sendId") and an open of its page.
 */
public abstract class FirebaseManager {
    private static final String TAG = "FirebaseManager";

    /**
     * The push token the server last accepted, in the form it was uploaded.
     */
    protected TokenStorage tokenStorage = new TokenStorage();

    /**
     * Told when a notification's page is opened; without one no page opens.
     */
    protected NotificationListener notificationListener;

    /**
     * Receives the data of an opened notification.
     */
    public interface NotificationListener {
        void onNotificationOpen(Bundle data);
    }

    /**
     * Stored push token ("" when none).
     */
    public static class TokenStorage {
        private static final String SP_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";
        private static final String PREF_TOKEN = "PREF_FIREBASE_TOKEN";

        public String getToken(Context context) {
            // Returns "" rather than null when nothing was saved, so callers can compare it with a
            // new token directly.
            return SpHelper.get(context, SP_NAME, PREF_TOKEN, "");
        }

        public void saveToken(Context context, String token) {
            SpHelper.put(context, SP_NAME, PREF_TOKEN, token);
        }
    }

    public void setNotificationListener(NotificationListener listener) {
        this.notificationListener = listener;
    }

    /**
     * Handles an activity Intent: one with notification extras reports the click (when it has a
     * sendId) and opens the notification's page; other Intents are ignored.
     */
    public void handleIntent(Activity activity, Intent intent) {
        // A null Intent, or one with no extras, ends here, so neither hook runs.
        Bundle data = intent == null ? null : intent.getExtras();
        if (data == null) {
            return;
        }
        String sendId = data.getString("sendId");
        LogHelper.d(TAG, "handleIntent sendId=" + sendId);
        // The click report gets only the application context; an empty or missing sendId skips the
        // report but not the page check below.
        if (StringUtils.isNotEmpty(sendId)) {
            onNotificationClick(activity.getApplicationContext(), sendId);
        }
        // Any one of these three keys marks a notification with a page; for example, extras
        // holding only sendId are reported but open nothing.
        if (data.containsKey("FUNCTION_TYPE") || data.containsKey("FORWARD_LINK") || data.containsKey("JUMP_URL")) {
            if (notificationListener != null) {
                notificationListener.onNotificationOpen(data);
            }
            // Runs whether or not a listener is set, after the listener has seen the same data.
            onNotificationOpen(activity, data);
        }
    }

    public abstract void showNoticePermissionDialog(Activity activity);

    public abstract void registerFirebaseToken(Activity activity);

    protected abstract void onNotificationOpen(Activity activity, Bundle data);

    protected abstract void onNotificationClick(Context context, String sendId);
}
