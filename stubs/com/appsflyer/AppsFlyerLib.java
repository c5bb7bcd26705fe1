package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK: start() reports the install's conversion data to
 * the listener given to init(), at once on the calling thread, and the install is always organic.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private ConversionListener listener;
    private boolean firstLaunch = true;

    /** Receives the conversion data of the install. */
    public interface ConversionListener {
        void onConversionDataSuccess(Map<String, Object> conversionData);

        void onConversionDataFail(String error);
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, ConversionListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        ConversionListener target;
        Map<String, Object> data = new HashMap<>();
        synchronized (this) {
            target = listener;
            data.put("af_status", "Organic");
            data.put("af_message", "organic install");
            data.put("is_first_launch", firstLaunch);
            firstLaunch = false;
        }
        if (target != null) {
            target.onConversionDataSuccess(data);
        }
    }
}
