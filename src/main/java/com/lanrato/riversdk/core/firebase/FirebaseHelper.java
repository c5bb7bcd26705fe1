/*
 * Asks the push wrapper for the install's token. On failure it runs the caller's retry while a
 * static counter stays under MAX_RETRY, and a success resets the counter. For example, failures
 * seen with counts 0, 1 and 2 each run the retry, and a fourth failure in a row stops.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;

/**
 * Fetches the install's push id at start, so the push service is set up early. A failed fetch
 * runs the given retry, at most MAX_RETRY times in a row.
 */
public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";

    private static final int MAX_RETRY = 3;

    /**
     * Shared by every call and left at 3 once the limit is hit, so after three straight failures
     * no further retry runs until some fetch succeeds.
     */
    private static int retryCount;

    public static void fetchFirebaseId(Context context, final Runnable retry) {
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseWrapper.ResultCallback<String>() {
            @Override
            public void onSuccess(String id) {
                LogHelper.d(TAG, "fetchFirebaseId success:" + id);
                retryCount = 0;
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "fetchFirebaseId failed code=" + code + " msg=" + msg + " retry=" + retryCount);
                if (retry != null && retryCount < MAX_RETRY) {
                    retryCount++;
                    retry.run();
                }
            }
        });
    }
}
