/*
 * Reports SDK init to the data monitor, then runs the platform init and gives it the game's
 * registered INIT callback.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * Init callback
 */
public class CallbackInitTask extends Task {
    private static final String TAG = "CallbackTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public CallbackInitTask(Context context, GlobalSDKApi globalSDKApi) {
        super(TAG, 4, true);
        // Runs at default thread priority; the other constructor arguments go to Task unchanged.
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        appContext = context;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        RiverDataMonitor.getInstance().trackSDKInit();

        // The tracking call always runs first. A callback registered under INIT that is not an
        // SDKCallback makes this cast throw, while a null one passes through as null.
        sdkApi.handleInit(appContext, GameConfig.getInstance().getSdkConfig(), (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT));
    }
}
