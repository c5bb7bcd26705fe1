package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, asking ConnectivityManager each time.
 */
public class NetworkStateManager {

    private static volatile NetworkStateManager instance;

    private volatile Context appContext;

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    private NetworkStateManager() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * True when a network is connected; also true before init, when the state is not known.
     */
    public boolean isConnected() {
        Context context = appContext;
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
