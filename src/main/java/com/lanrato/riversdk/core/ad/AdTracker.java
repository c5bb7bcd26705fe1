package com.lanrato.riversdk.core.ad;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the attribution service and passes its conversion data, as text, to ConversionTracker.
 */
public class AdTracker {
    private static final String TAG = "AdTracker";

    private static volatile AdTracker instance;

    private AdTracker() {
    }

    public static AdTracker getInstance() {
        if (instance == null) {
            synchronized (AdTracker.class) {
                if (instance == null) {
                    instance = new AdTracker();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        AppsFlyerLib.getInstance().init(context, new AppsFlyerLib.ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Map<String, String> data = new HashMap<>();
                for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                LogHelper.d(TAG, "conversion data:" + data);
                ConversionTracker.getInstance().onConversion(data);
            }

            @Override
            public void onConversionDataFail(String error) {
                ConversionTracker.getInstance().onConversionFailed(error);
            }
        });
        AppsFlyerLib.getInstance().start(context);
    }
}
