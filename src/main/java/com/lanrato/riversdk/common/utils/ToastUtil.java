/*
 * Shows a short toast with the given text, moving to the main thread through TaskExecutor when
 * called from a background thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void toastByData(final Context context, final String text) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
