/*
 * Sends recent logcat output to a server. upload takes the target address from the params under
 * "url" and returns at once if there is none. Otherwise it moves to the TaskExecutor worker,
 * copies the params into a RequestEntity, removes the url, adds the log text under "log" and posts
 * the entity through NetworkClient. The outcome is only written to the log, so callers get no
 * result and no error back.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Uploads the app's recent log (its own logcat buffer) to the address the server's SDK_LOG config
 * names under "url", with the config's other entries as params.
 */
public class LogUploader {
    private static final String TAG = "LogUploader";

    private static final String KEY_URL = "url";
    private static final String KEY_LOG = "log";
    // lines of log sent at most
    private static final int MAX_LINES = 2000;

    private LogUploader() {
    }

    public static void upload(final Context context, final Bundle params) {
        // A null params bundle is treated the same as one without a url.
        final String url = params == null ? null : params.getString(KEY_URL);
        if (StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "upload skipped: the log config names no url");
            return;
        }
        // Reading the log blocks, so it runs on the worker.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RequestEntity entity = RequestEntity.obtain(params);
                // The address is where the request goes, not data to send, so it is taken out of
                // the body.
                entity.remove(KEY_URL);
                entity.put(KEY_LOG, readLog());
                NetworkClient.getInstance().post(context, url, entity, new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.d(TAG, "upload result:" + StringUtils.jsonToString(result));
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "upload error:" + msg);
                    }
                });
            }
        });
    }

    /**
     * Runs logcat in dump mode (-d prints the buffer and exits) with timestamps, limited to the
     * last MAX_LINES lines. Each line is joined with '\n'. If starting the process or reading from
     * it fails, the error is logged and whatever was collected is returned, possibly an empty
     * string, so the upload still goes ahead.
     */
    private static String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            java.lang.Process process = Runtime.getRuntime().exec(
                    new String[]{"logcat", "-d", "-v", "time", "-t", String.valueOf(MAX_LINES)});
            // The logcat output is decoded as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            } finally {
                // The reader is closed in finally, so it is released even if readLine throws part
                // way through.
                reader.close();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "readLog error:" + e.getMessage());
        }
        return log.toString();
    }
}
