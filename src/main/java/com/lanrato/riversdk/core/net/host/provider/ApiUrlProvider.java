/*
 * Builds request addresses for the SDK from a base and a path, and keeps the shared list of
 * request interceptors. The domains come from the SDK settings through loadHosts, and getUrl calls
 * it again as long as sld or tld is empty. init reads the settings, lets non-empty arguments
 * override them, then marks the domains loaded, so getUrl stops re-reading even if a domain is
 * still empty. A non-empty server URL setting replaces the built host for every kind. The class is
 * a process-wide singleton, and its fields are volatile so that a change made on one thread shows
 * on others.
 */
package com.lanrato.riversdk.core.net.host.provider;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.monitor.NetworkMonitor;
import com.lanrato.riversdk.global.host.provider.HostConfigProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the address of each SDK request: base of the host kind + path. The base is the setting
 * RiverSDK.ServerUrl when it is not empty (for every kind), otherwise
 * "https://<prefix of the kind>.<sld>.<tld>/". Also holds the interceptors that NetworkClient
 * hands every request to.
 */
public class ApiUrlProvider {
    private static final String TAG = "ApiUrlProvider";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile ApiUrlProvider instance;

    private volatile HostConfigProvider hostConfig = new HostConfigProvider();
    private volatile String sld = "";
    private volatile String tld = "";
    /**
     * False until both domains have been read non-empty, or until init has run.
     */
    private volatile boolean hostsLoaded;
    private final List<NetworkMonitor.ApiRequestInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public static ApiUrlProvider getInstance() {
        if (instance == null) {
            synchronized (ApiUrlProvider.class) {
                if (instance == null) {
                    instance = new ApiUrlProvider();
                }
            }
        }
        return instance;
    }

    private ApiUrlProvider() {
    }

    /**
     * Sets the host names and domains; an empty sld or tld keeps the one from the settings.
     */
    public void init(HostConfigProvider provider, String sld, String tld) {
        // Reading the settings first means a non-empty argument below wins over them, while an
        // empty one leaves the setting in place.
        loadHosts();
        if (provider != null) {
            hostConfig = provider;
        }
        if (!TextUtils.isEmpty(sld)) {
            this.sld = sld;
        }
        if (!TextUtils.isEmpty(tld)) {
            this.tld = tld;
        }
        hostsLoaded = true;
        LogHelper.d(TAG, "init sld:" + this.sld + " tld:" + this.tld);
    }

    /**
     * Reads the domains from the settings RiverSDK.SLD and RiverSDK.TLD. Until the settings have
     * them (no application context yet), getUrl reads them again.
     */
    public void loadHosts() {
        DataBundle config = GameConfig.getInstance().getSdkConfig();
        sld = config.getStringData(SDKConfig.RIVERSDK_SLD, "");
        tld = config.getStringData(SDKConfig.RIVERSDK_TLD, "");
        hostsLoaded = !TextUtils.isEmpty(sld) && !TextUtils.isEmpty(tld);
    }

    /**
     * The address of path on the host of the given kind.
     */
    public String getUrl(int hostKind, String path) {
        if (!hostsLoaded) {
            loadHosts();
        }
        String base = GameConfig.getInstance().getSdkConfig().getStringData(SDKConfig.RIVERSDK_SERVER_URL, "");
        if (TextUtils.isEmpty(base)) {
            base = "https://" + hostConfig.getHostPrefix(hostKind) + "." + sld + "." + tld + "/";
        } else if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + path;
    }

    public void addInterceptor(NetworkMonitor.ApiRequestInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    /**
     * The interceptors added so far, for NetworkClient.
     */
    public List<NetworkMonitor.ApiRequestInterceptor> getInterceptors() {
        // Hands out the live list, not a copy; because it is copy-on-write, it can be iterated
        // while another thread adds to it.
        return interceptors;
    }
}
