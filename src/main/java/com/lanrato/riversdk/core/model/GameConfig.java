/*
 * Gathers the game's settings into one lazily made singleton. Both loadConfig and
 * setPlatformParams skip keys already present, so whichever source sets a key first keeps it. The
 * settings bundle is loaded on first read through the application context. Meta-data is read once
 * and cached, and the device id is created once per install.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

/**
 * The game's configuration: one settings bundle (getSdkConfig) filled from the string resources
 * that the config class names, the manifest meta-data, the store platform, and the device id.
 * A setting put into getSdkConfig() before loadConfig runs is kept (tests point the SDK at a
 * local server that way, through RiverSDK.ServerUrl).
 */
public class GameConfig {
    private static final String TAG = "GameConfig";
    private static final String SP_NAME = "RIVERSDK_DEVICE_SP_STORAGE";
    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";

    private static volatile GameConfig instance;

    private final DataBundle sdkConfig = new DataBundle();
    /**
     * Null until getMetaData first reaches a context.
     */
    private DataBundle metaData;
    /**
     * Set only when a loadConfig pass finishes without an exception, so after a failed pass the
     * next getSdkConfig read tries again.
     */
    private boolean configLoaded;

    public static GameConfig getInstance() {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig();
                }
            }
        }
        return instance;
    }

    private GameConfig() {
    }

    /**
     * Every setting. Read before loadConfig ran, it loads the settings of SDKConfig from the
     * application context first.
     */
    public DataBundle getSdkConfig() {
        // Takes the same instance lock as loadConfig, so concurrent first reads load only once;
        // with no application context yet, the unloaded bundle is returned and a later call
        // retries.
        synchronized (this) {
            if (!configLoaded) {
                Context context = RiverSDKApplicationProxy.getContext();
                if (context != null) {
                    loadConfig(context, SDKConfig.class.getName());
                }
            }
        }
        return sdkConfig;
    }

    /**
     * Reads the public static String fields of the config class: each value names a setting, whose
     * string resource text is put into getSdkConfig() unless the setting is already there. A
     * setting without a resource is left out.
     */
    public synchronized void loadConfig(Context context, String configClassName) {
        try {
            Class<?> configClass = Class.forName(configClassName);
            for (Field field : configClass.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers) || field.getType() != String.class) {
                    continue;
                }
                // A static field is read with a null receiver; its value is the setting's name,
                // which is also the string resource name.
                String key = (String) field.get(null);
                // A key already present, such as a server URL put in before loading, is skipped so
                // it is not replaced.
                if (key == null || sdkConfig.getStringData(key) != null) {
                    continue;
                }
                int id = ResourceUtils.getStringId(context, key);
                // An id of 0 means there is no resource under that name, so the setting stays
                // absent and readers get null or their default.
                if (id != 0) {
                    sdkConfig.putStringData(key, context.getString(id));
                }
            }
            configLoaded = true;
        } catch (Exception e) {
            LogHelper.e(TAG, "loadConfig " + configClassName + " error:" + e);
        }
    }

    /**
     * Makes sure the host settings (RiverSDK.SLD, RiverSDK.TLD, RiverSDK.ServerUrl) are loaded.
     */
    public void initHostConfig(Context context) {
        // Running this again after a load only fills settings that are still missing, because
        // present keys are skipped.
        loadConfig(context, SDKConfig.class.getName());
    }

    /**
     * Adds the platform's own settings; a setting already there is kept.
     */
    public synchronized void setPlatformParams(Bundle params) {
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            // Any value type is turned into text; for example, Integer 5 becomes "5" and Boolean
            // true becomes "true", which getBoolData reads back as true.
            Object value = params.get(key);
            if (value != null && sdkConfig.getStringData(key) == null) {
                sdkConfig.putStringData(key, String.valueOf(value));
            }
        }
    }

    /**
     * The manifest's application meta-data, as text.
     */
    public synchronized DataBundle getMetaData() {
        if (metaData == null) {
            DataBundle bundle = new DataBundle();
            Context context = RiverSDKApplicationProxy.getContext();
            if (context == null) {
                // Returns a fresh empty bundle without caching it, so a call made once the context
                // exists still reads the manifest.
                return bundle;
            }
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    for (String key : info.metaData.keySet()) {
                        Object value = info.metaData.get(key);
                        bundle.putStringData(key, value == null ? null : String.valueOf(value));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.e(TAG, "getMetaData error:" + e);
            }
            // Cached even when the lookup failed, so later calls do not retry.
            metaData = bundle;
        }
        return metaData;
    }

    /**
     * The store from setting RiverSDK.Store (a Platform name, any case); Google Play by default.
     */
    public PlatformInfo.Platform getPlatform() {
        String store = getSdkConfig().getStringData(SDKConfig.RIVERSDK_STORE, "");
        for (PlatformInfo.Platform platform : PlatformInfo.Platform.values()) {
            // The comparison trims and ignores case, and an empty or unknown store name falls
            // through to GOOGLEPLAY.
            if (platform.name().equalsIgnoreCase(store.trim())) {
                return platform;
            }
        }
        return PlatformInfo.Platform.GOOGLEPLAY;
    }

    /**
     * A random id made on first use and kept in SharedPreferences, so it stays the same for the
     * install. "" without an application context.
     */
    public synchronized String getDeviceId() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(PREF_DEVICE_ID, "");
        // A missing or empty stored id makes a new random UUID; the method lock keeps two callers
        // in this process from each making one.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            // apply queues the write, and the id returned now is the one later calls read back.
            sp.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getPackageName() {
        Context context = RiverSDKApplicationProxy.getContext();
        // Gives "" when no application context exists yet.
        return context == null ? "" : context.getPackageName();
    }
}
