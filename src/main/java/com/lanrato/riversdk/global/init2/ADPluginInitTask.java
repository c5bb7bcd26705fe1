/*
 * Starts the ad SDK and ad tracker on the app context, then registers a conversion callback that
 * forwards attribution data to gift handling.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.ad.AdTracker;
import com.lanrato.riversdk.core.ad.ConversionTracker;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.gift.AdviserGiftManager;

import java.util.Map;

/**
 * Advertising plugin initialization
 */
public class ADPluginInitTask extends Task {
    public static final String TAG = "ADPluginInitTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public ADPluginInitTask(Context context, GlobalSDKApi sdkApi) {
        super(TAG);
        appContext = context;
        this.sdkApi = sdkApi;
    }

    /**
     * Runs in order: the ad SDK starts from the SDK config, then AdTracker, and only then is the
     * conversion callback set on ConversionTracker.
     */
    @Override
    public void execute() {
        //Advertising
        sdkApi.initAdSdk(appContext, GameConfig.getInstance().getSdkConfig());

        //Advertising plugin tracker start
        AdTracker.getInstance().init(appContext);
        //Conversion data callback
        ConversionTracker.getInstance().setConversionCallback(new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> result) {
                // Only success is acted on: the map is logged and passed to AdviserGiftManager
                // with the app context, while error and failure reports are ignored.
                LogHelper.i(TAG, "RiverConversionCallback:" + result.toString());
                AdviserGiftManager.getInstance().handleConversion(appContext, result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onFailure(int reasonCode, String errMsg) {

            }
        });
    }
}
