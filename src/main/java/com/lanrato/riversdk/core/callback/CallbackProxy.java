/*
 * Wraps a game callback for debugging without changing what it receives. Each result is logged
 * and, when an activity was given, shown as a long toast. The wrapped callback then gets the same
 * status and params.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

/**
 * Debug mode: shows each result on the activity (a toast on the UI thread, and a log line), then
 * hands it on unchanged to the game's callback.
 */
public class CallbackProxy extends SDKCallback {

    private static final String TAG = "CallbackProxy";

    private final SDKCallback callback;
    private final Activity activity;

    public CallbackProxy(SDKCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onResult(int status, Map<String, String> params) {
        // Built once, outside the Runnable, so the log line and the toast show the same text.
        final String text = "status:" + status + " params:" + params;
        LogHelper.d(TAG, text);
        if (activity != null) {
            // runOnUiThread lets a result that arrives on a worker thread still show a toast.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs on the calling thread without waiting for the toast, and receives the same params
        // object.
        if (callback != null) {
            callback.onResult(status, params);
        }
    }
}
