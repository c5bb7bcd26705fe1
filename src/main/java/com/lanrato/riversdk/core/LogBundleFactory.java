/*
 * Builds Android Bundles of request params for log calls. createBundle reads the game id (the SDK
 * config's PRODUCTID), the account uid and the device id from the GameConfig and AccountInfo
 * singletons at call time, then merges the bundle fromBizData builds. fromLogConfig starts from
 * those common params and copies the config's entries on top of them. Every method returns a new
 * Bundle, and the class holds no state.
 */
package com.lanrato.riversdk.core;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Builds the params of SDK log requests: whose log it is (game, account, device), plus business
 * data or the server's log config.
 */
public class LogBundleFactory {
    private static final String TAG = "LogBundleFactory";

    /**
     * Only static factories are used, so no instance is ever created.
     */
    private LogBundleFactory() {
    }

    /**
     * The common params, with bizData when it is not empty.
     */
    public static Bundle createBundle(String bizData) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        bundle.putString("uid", AccountInfo.getInstance().getUid());
        bundle.putString("deviceId", GameConfig.getInstance().getDeviceId());
        // When bizData is empty this merges an empty bundle, so no bizData key is added.
        bundle.putAll(fromBizData(bizData));
        return bundle;
    }

    /**
     * Only the business data; empty data gives an empty bundle.
     */
    public static Bundle fromBizData(String bizData) {
        Bundle bundle = new Bundle();
        if (StringUtils.isNotEmpty(bizData)) {
            bundle.putString("bizData", bizData);
        }
        return bundle;
    }

    /**
     * The common params plus every entry of the server's SDK_LOG config (as strings) but its
     * result code.
     */
    public static Bundle fromLogConfig(JSONObject logConfig) {
        // Passing "" leaves out the bizData key, so only gameId, uid and deviceId are present
        // before the config is copied.
        Bundle bundle = createBundle("");
        if (logConfig == null) {
            return bundle;
        }
        Iterator<String> keys = logConfig.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"result".equals(key)) {
                // Entries are put after the common params, so a config key named gameId, uid or
                // deviceId replaces the common value; optString stores numbers and booleans as
                // their text.
                bundle.putString(key, logConfig.optString(key));
            }
        }
        return bundle;
    }
}
