/*
 * Sets up API host resolution and network monitoring. Host config is loaded first so the SLD and
 * TLD settings can be read, and ApiUrlProvider is set up with them. After that, the network state
 * and request monitors start and the request interceptor is attached to ApiUrlProvider.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;

import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.net.monitor.NetworkMonitor;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.global.host.provider.HostConfigProvider;

/**
 * Init HostDomain
 */
public class HostInitTask extends Task {
    public static final String TAG = "HostInitTask";
    private final Context appContext;

    public HostInitTask(Context context) {
        super(TAG, 3, true);
        appContext = context;
    }

    @Override
    public void execute() {
        // Runs before the SLD and TLD are read below, so those reads see the loaded host config.
        GameConfig.getInstance().initHostConfig(appContext);

        // Both values default to an empty string when the SDK config lacks the key.
        String sld = GameConfig.getInstance().getSdkConfig().getStringData("RiverSDK.SLD", "");
        String tld = GameConfig.getInstance().getSdkConfig().getStringData("RiverSDK.TLD", "");
        // HostConfigProvider plus these domains are what later getUrl calls resolve against; the
        // monitor is set up before its interceptor is added.
        ApiUrlProvider.getInstance().
                init(new HostConfigProvider(), sld, tld);

        //Initialize network status monitor
        NetworkStateManager.getInstance().init(appContext);

        //Initialize network request monitor
        NetworkMonitor.getInstance().init(appContext);

        //Network Request Interceptor
        ApiUrlProvider.getInstance().addInterceptor(new NetworkMonitor.ApiRequestInterceptor());
    }
}
