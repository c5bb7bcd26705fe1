/*
 * Starts the attribution library and spreads its answers to the rest of the SDK. init registers
 * both listeners, passes on any link in the current activity's launch intent, and only then starts
 * the service. Conversion data is turned to text, then handed to ConversionTracker and, with a
 * type marker added, to the channel callback. Deep links go only to the channel callback. The
 * channel callback is the one piece of state shared between the game's thread and the listener
 * threads.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the attribution service and passes its conversion data, as text, to ConversionTracker.
 * The conversion data (type "conversion") and each deep link (type "deep_link") also go to the
 * channel callback the platform sets.
 */
public class AdTracker {
    private static final String TAG = "AdTracker";

    private static volatile AdTracker instance;

    /**
     * Null until setChannelCallback runs; data sent before then is only logged.
     */
    private volatile ResultCallback channelCallback;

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
                // String.valueOf turns each value into text, and a null value into "null", so
                // downstream code receives only strings.
                for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                LogHelper.d(TAG, "conversion data:" + data);
                ConversionTracker.getInstance().onConversion(data);
                // A copy takes the type key, so the map ConversionTracker got stays without it.
                Map<String, String> channelData = new HashMap<>(data);
                channelData.put("type", "conversion");
                sendChannelData(channelData);
            }

            @Override
            public void onConversionDataFail(String error) {
                ConversionTracker.getInstance().onConversionFailed(error);
            }
        });
        AppsFlyerLib.getInstance().subscribeForDeepLink(new AppsFlyerLib.DeepLinkListener() {
            @Override
            public void onDeepLinking(Uri deepLink) {
                sendChannelData(parseDeepLink(deepLink));
            }
        });
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        if (activity != null) { // the launching intent's link, if onCreate has not handed it yet
            handleIntent(activity, activity.getIntent());
        }
        // Started last so both listeners are in place before the service can answer.
        AppsFlyerLib.getInstance().start(context);
    }

    public void setChannelCallback(ResultCallback callback) {
        channelCallback = callback;
    }

    /**
     * Hands an activity's intent to the attribution service; a link it carries comes back as a
     * deep link.
     */
    public void handleIntent(Context context, Intent intent) {
        // Only an intent that carries data is passed on; a plain launch intent does nothing.
        if (intent != null && intent.getData() != null) {
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, context);
        }
    }

    /**
     * A link as the game gets it: type "deep_link", the whole link under "deepLink", and each query
     * parameter of a hierarchical link under its name.
     */
    public static Map<String, String> parseDeepLink(Uri link) {
        Map<String, String> data = new HashMap<>();
        // An opaque link such as mailto: has no readable query (getQueryParameterNames throws for
        // it), so it gets only the type and deepLink keys.
        if (link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                data.put(name, link.getQueryParameter(name));
            }
        }
        // Put after the query parameters, so a parameter named type or deepLink is overwritten.
        data.put("type", "deep_link");
        data.put("deepLink", link.toString());
        return data;
    }

    private void sendChannelData(Map<String, String> data) {
        LogHelper.d(TAG, "channel data:" + data);
        // Read once into a local so a change on another thread between the check and the call
        // cannot turn it null.
        ResultCallback callback = channelCallback;
        if (callback != null) {
            // Status is always 1: both conversion data and deep links count as successes.
            callback.onResult(1, data);
        }
    }
}
