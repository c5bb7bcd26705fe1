/*
 * Wraps the push-messaging library in a lazily made singleton. It turns the library's token
 * listener into the SDK's own two-method callback, so callers see either the token or a code with
 * a message.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The SDK's door to the push service: asks it for this install's push token.
 */
public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";

    private static volatile FirebaseWrapper instance;

    /**
     * Result of a push-service request.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);
    }

    private FirebaseWrapper() {
    }

    public static FirebaseWrapper getInstance() {
        // Double-checked locking: the volatile field lets a second thread see the finished
        // instance, and the inner check keeps two threads from each creating one.
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * The push token; a failure of the service answers onFailed with code -1.
     */
    public void getInstanceId(Context context, final ResultCallback<String> callback) {
        // The callback is used inside both listener methods, so it must not be null.
        FirebaseMessaging.getInstance().getToken(context, new FirebaseMessaging.TokenListener() {
            @Override
            public void onSuccess(String token) {
                callback.onSuccess(token);
            }

            @Override
            public void onFailure(Exception e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                callback.onFailed(-1, String.valueOf(e.getMessage()));
            }
        });
    }
}
