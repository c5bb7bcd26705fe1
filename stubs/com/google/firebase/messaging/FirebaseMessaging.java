package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (the push service): it issues one registration token per
 * app install, kept in the app's SharedPreferences, and answers at once on the calling thread.
 */
public class FirebaseMessaging {

    private static final String SP_NAME = "stub_firebase_messaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Receives the token or the failure. */
    public interface TokenListener {
        void onSuccess(String token);

        void onFailure(Exception e);
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void getToken(Context context, TokenListener listener) {
        String token;
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            token = sp.getString("token", "");
            if (token.isEmpty()) {
                token = "fcm-" + UUID.randomUUID();
                sp.edit().putString("token", token).apply();
            }
        }
        // This stub never calls onFailure, while the real token request fails when FCM cannot be
        // reached.
        listener.onSuccess(token);
    }
}
