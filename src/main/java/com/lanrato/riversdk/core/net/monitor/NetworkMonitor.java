/*
 * Logs each finished SDK request with its address, duration, HTTP status and error, plus the
 * connection state at the moment of logging. ApiRequestInterceptor is the entry point: its
 * intercept forwards to record on the singleton, which drops every entry until init has supplied a
 * context.
 */
package com.lanrato.riversdk.core.net.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetworkStateManager;

/**
 * Records every SDK request (address, duration, result and network state) in the log, through
 * the ApiRequestInterceptor added to ApiUrlProvider.
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    private static volatile NetworkMonitor instance;

    private volatile Context appContext;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    private NetworkMonitor() {
    }

    public void init(Context context) {
        // context must not be null; only its application context is kept, not the object passed
        // in.
        appContext = context.getApplicationContext();
    }

    private void record(String url, long costMillis, int httpCode, String error) {
        if (appContext == null) {
            return;
        }
        // The connection state is read when the entry is written, not when the request ran.
        boolean connected = NetworkStateManager.getInstance().isConnected();
        LogHelper.d(TAG, "request url:" + url + " cost:" + costMillis + "ms code:" + httpCode
                + " connected:" + connected + (error == null ? "" : " error:" + error));
    }

    /**
     * Handed each finished request by NetworkClient.
     */
    public static class ApiRequestInterceptor {

        public ApiRequestInterceptor() {
        }

        /**
         * @param httpCode the HTTP status, or -1 when no answer came
         * @param error    why the request failed, or null
         */
        public void intercept(String url, long costMillis, int httpCode, String error) {
            // Goes through getInstance, so every interceptor instance logs to the same monitor.
            NetworkMonitor.getInstance().record(url, costMillis, httpCode, error);
        }
    }
}
