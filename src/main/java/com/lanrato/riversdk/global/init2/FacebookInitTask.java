/*
 * Runs the Facebook SDK setup through GlobalSDKApi with the application context as one queued
 * task.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;

import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * Facebook SDK
 */
public class FacebookInitTask extends Task {
    private static final String TAG = "FacebookInitTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public FacebookInitTask(Context context, GlobalSDKApi globalSDKApi) {
        super(TAG);
        appContext = context;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        sdkApi.facebookInit(appContext);
    }
}
