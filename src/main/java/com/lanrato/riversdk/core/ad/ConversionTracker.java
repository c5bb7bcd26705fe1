/*
 * Joins two events that can happen in either order, the arrival of conversion data and the setting
 * of the callback, so whichever comes second triggers delivery. Both fields are guarded by this
 * object's lock, while callbacks are always invoked outside it.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.LoginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the install's attribution (conversion) data to the callback: at once when the data has
 * already arrived, else when it arrives.
 */
public class ConversionTracker {
    private static final String TAG = "ConversionTracker";

    private static volatile ConversionTracker instance;

    private LoginCallback<Map<String, String>> callback;
    /**
     * Holds the latest successful data; a failure leaves earlier data in place.
     */
    private Map<String, String> conversionData;

    private ConversionTracker() {
    }

    public static ConversionTracker getInstance() {
        if (instance == null) {
            synchronized (ConversionTracker.class) {
                if (instance == null) {
                    instance = new ConversionTracker();
                }
            }
        }
        return instance;
    }

    public void setConversionCallback(LoginCallback<Map<String, String>> callback) {
        Map<String, String> data;
        // Only the field access is locked; the callback runs after the lock is released, so it may
        // call back into this object without deadlock.
        synchronized (this) {
            this.callback = callback;
            data = conversionData;
        }
        if (callback != null && data != null) {
            // Each delivery gets its own copy, so a callback that edits its map leaves the stored
            // data unchanged.
            callback.onSuccess(1, new HashMap<>(data));
        }
    }

    void onConversion(Map<String, String> data) {
        LoginCallback<Map<String, String>> target;
        synchronized (this) {
            conversionData = data;
            target = callback;
        }
        if (target != null) {
            target.onSuccess(1, new HashMap<>(data));
        }
    }

    void onConversionFailed(String error) {
        LogHelper.w(TAG, "conversion data failed:" + error);
        LoginCallback<Map<String, String>> target;
        synchronized (this) {
            target = callback;
        }
        if (target != null) {
            // Failures always report code 0; successes always report 1.
            target.onFailure(0, error);
        }
    }
}
