/*
 * Collects device facts into a Bundle of strings and posts them through the shared network client
 * to the URL the caller gives. The reply's result code, or the error message, is only logged. Game
 * id and device id come from GameConfig, which may load its settings on this first read. report
 * can be called any number of times on the lazily made singleton.
 */
package com.lanrato.riversdk.core.hardware;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

/**
 * Sends the device's hardware (model, system, CPU, screen, memory) to the server at start. The
 * reply is only logged.
 */
public class HardwareReporter {
    private static final String TAG = "HardwareReporter";

    private static volatile HardwareReporter instance;

    private HardwareReporter() {
    }

    public static HardwareReporter getInstance() {
        if (instance == null) {
            synchronized (HardwareReporter.class) {
                if (instance == null) {
                    instance = new HardwareReporter();
                }
            }
        }
        return instance;
    }

    public void report(Context context, String url) {
        Bundle params = new Bundle();
        // Null when the PRODUCTID setting is missing, since this getStringData call has no
        // default.
        params.putString("gameId", GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        params.putString("device", GameConfig.getInstance().getDeviceId());
        params.putString("brand", Build.BRAND);
        params.putString("manufacturer", Build.MANUFACTURER);
        params.putString("model", Build.MODEL);
        params.putString("osVersion", Build.VERSION.RELEASE);
        params.putString("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        // The first entry is the most preferred ABI; an empty array sends "" instead of failing on
        // the index.
        params.putString("cpuAbi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        params.putString("cpuCores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes follow the current resources, so width and height can swap with the
        // orientation at call time.
        params.putString("screenWidth", String.valueOf(metrics.widthPixels));
        params.putString("screenHeight", String.valueOf(metrics.heightPixels));
        // densityDpi is the screen density in dots per inch; for example, 440 is sent as the text
        // "440".
        params.putString("density", String.valueOf(metrics.densityDpi));
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, the totalMemory field is left out of the request rather than
        // sent empty.
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is the device's total memory in bytes, sent as decimal text.
            params.putString("totalMemory", String.valueOf(memoryInfo.totalMem));
        }
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // optInt gives 0 when the reply has no numeric result field.
                LogHelper.d(TAG, "report result=" + jsonObject.optInt("result"));
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "report error:" + msg);
            }
        });
    }
}
