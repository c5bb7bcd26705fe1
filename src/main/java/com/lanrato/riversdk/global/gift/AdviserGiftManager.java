/*
 * One shared manager, held by a lazily loaded holder class, that writes conversion data to its own
 * private preferences file. Each call replaces the stored value, so only the latest conversion is
 * kept.
 */
package com.lanrato.riversdk.global.gift;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Adviser gifts: keeps the install's conversion (attribution) data, which tells whether the
 * player came through an adviser's link, for the gift the adviser's players get.
 */
public class AdviserGiftManager {
    private static final String TAG = "AdviserGiftManager";

    private static final String SP_NAME = "RIVERSDK_ADVISER_GIFT_SP_STORAGE";
    private static final String PREF_CONVERSION = "PREF_CONVERSION";

    private AdviserGiftManager() {
    }

    public static AdviserGiftManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AdviserGiftManager INSTANCE = new AdviserGiftManager();
    }

    /**
     * Stores the latest conversion data; null or empty data changes nothing.
     */
    public void handleConversion(Context context, Map<String, String> conversion) {
        LogHelper.d(TAG, "handleConversion conversion=" + conversion);
        // A null context is skipped as well, since no preferences can be opened without one.
        if (context == null || conversion == null || conversion.isEmpty()) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Stored as one JSON object of the string pairs, so a map {a=1} becomes {"a":"1"}. apply
        // writes to disk in the background, so this call returns before the write ends.
        sp.edit().putString(PREF_CONVERSION, new JSONObject(conversion).toString()).apply();
    }
}
