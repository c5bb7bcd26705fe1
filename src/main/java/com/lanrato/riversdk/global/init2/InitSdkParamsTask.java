/*
 * Loads the SDK config, platform params, saved account and role, language, identity and device
 * info, and AES setup, then loads API hosts and reports hardware data. The hardware report URL is
 * built only after loadHosts, so it resolves against the loaded hosts.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;

import com.lanrato.riversdk.core.hardware.HardwareReporter;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.core.AesHelper;
import com.lanrato.riversdk.global.init.GlobalSDKUtils;
import com.lanrato.riversdk.global.model.DmmIdentityManager;

/**
 * Init SDK Params
 */
public class InitSdkParamsTask extends Task {

    private static final String TAG = "InitSDKParamsTask";

    private Context appContext;

    public InitSdkParamsTask(Context context) {
        super(TAG, 3, true);
        appContext = context;
    }

    @Override
    public void execute() {
        // The config class is named by a string and loaded by GameConfig; the steps below read
        // from this config.
        GameConfig.getInstance().loadConfig(appContext, "com.lanrato.riversdk.core.config.SDKConfig");
        GameConfig.getInstance().setPlatformParams(GlobalSDKUtils.getPlatformParams());

        // Account and role are loaded with the app context before the identity and device steps
        // that follow.
        AccountInfo.getInstance().loadAccount(appContext);
        AccountInfo.getInstance().loadRole(appContext);
        GlobalSDKUtils.initLanguage(appContext);

        DmmIdentityManager.getInstance().init(appContext);

        GlobalSDKUtils.initDeviceInfo(appContext);

        AesHelper.getInstance().init(appContext);

        // loadHosts runs before getUrl, so the hardware report URL below comes from the loaded
        // hosts.
        ApiUrlProvider.getInstance().loadHosts();

        //Collect hardware devices information
        String url = ApiUrlProvider.getInstance().getUrl(11, "hardware/report");

        // Reporting comes last, after device info and AES setup earlier in this task.
        HardwareReporter.getInstance().report(appContext, url);
    }
}
