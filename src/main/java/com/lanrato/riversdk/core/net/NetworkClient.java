package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.net.monitor.NetworkMonitor;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's HTTP client. Every request is a form-encoded POST; the asynchronous forms run on the
 * client's own small thread pool, parse the reply to a JSONObject and call the callback there
 * (callbackError for transport errors, HTTP errors and replies that are not JSON). Each finished
 * request is handed to the interceptors added through ApiUrlProvider.
 */
public class NetworkClient {
    private static final String TAG = "NetworkClient";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private static volatile NetworkClient instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RiverSDK-net-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    private NetworkClient() {
    }

    public void request(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        request(context, url, params, false, callback);
    }

    /**
     * @param showLoading when the context is an Activity, a progress dialog covers it until the
     *                    reply comes
     */
    public void request(Context context, final String url, Map<String, String> params, boolean showLoading,
                        final JsonCallback<JSONObject> callback) {
        final Map<String, String> form = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        final SDKProgressDialog[] loading = new SDKProgressDialog[1];
        final Activity activity = showLoading && context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading[0] = new SDKProgressDialog(activity);
                    loading[0].showDialog();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    HttpResponse response = request(url, form);
                    if (response.isSuccess()) {
                        json = new JSONObject(response.getBody());
                    } else {
                        error = response.getCode() + ":" + response.getMessage();
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    error = e.toString();
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loading[0] != null && loading[0].isShowing()) {
                                loading[0].dismiss();
                            }
                        }
                    });
                }
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.callbackSuccess(json);
                } else {
                    LogHelper.e(TAG, "request " + url + " error:" + error);
                    callback.callbackError(error);
                }
            }
        });
    }

    public void sendRequest(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        request(context, url, params, false, callback);
    }

    public void post(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        request(context, url, params, false, callback);
    }

    /**
     * Sends the form on the calling thread and returns the answer, whatever its HTTP status.
     */
    public HttpResponse request(String url, Map<String, String> params) throws IOException {
        long start = System.currentTimeMillis();
        int code = -1;
        String error = null;
        try {
            byte[] form = encode(params).getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
                code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String body = in == null ? "" : readAll(in);
                return new HttpResponse(code, connection.getResponseMessage(), body);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            error = e.toString();
            throw e;
        } finally {
            long cost = System.currentTimeMillis() - start;
            for (NetworkMonitor.ApiRequestInterceptor interceptor : ApiUrlProvider.getInstance().getInterceptors()) {
                interceptor.intercept(url, cost, code, error);
            }
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return builder.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
