package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracking of operations done in SDK web pages. Operations still stored from an earlier run (a
 * JSON array of {"action", "params"} under PREF_WEB_OPERATIONS) are tracked at start and then
 * cleared.
 */
public class WebOperationTrackManager {
    private static final String TAG = "WebOperationTrackManager";
    private static final String SP_NAME = "RIVERSDK_WEB_OPERATION_SP_STORAGE";
    private static final String PREF_WEB_OPERATIONS = "PREF_WEB_OPERATIONS";

    private static volatile WebOperationTrackManager instance;

    private WebOperationTrackManager() {
    }

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    public void reportExistedOperations() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return;
        }
        String stored = SpHelper.get(context, SP_NAME, PREF_WEB_OPERATIONS, "");
        if (StringUtils.isEmpty(stored)) {
            return;
        }
        try {
            JSONArray operations = new JSONArray(stored);
            LogHelper.d(TAG, "report " + operations.length() + " stored operations");
            for (int i = 0; i < operations.length(); i++) {
                JSONObject operation = operations.optJSONObject(i);
                if (operation == null) {
                    continue;
                }
                Map<String, Object> params = new HashMap<>();
                JSONObject extra = operation.optJSONObject("params");
                if (extra != null) {
                    for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, extra.opt(key));
                    }
                }
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_web", operation.optString("action"), params);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "stored operations unreadable: " + e);
        }
        SpHelper.put(context, SP_NAME, PREF_WEB_OPERATIONS, "");
    }
}
