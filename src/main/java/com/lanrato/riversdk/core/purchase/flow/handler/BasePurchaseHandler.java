/*
 * Ends the purchase result chain. For a non-success status with tip text, it posts an error dialog
 * to the main thread. It then calls the game's callback with the status and params, and passes the
 * event to any next link. The dialog is only queued, so the callback on the calling thread may run
 * before the dialog appears.
 */
package com.lanrato.riversdk.core.purchase.flow.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.chain.CallbackEvent;
import com.lanrato.riversdk.core.callback.chain.EventHandler;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.HashMap;

/**
 * Last link of the purchase result chain: shows the error tip the earlier links settled on
 * (unless dialogs are off), then hands the result to the game's callback on the current thread.
 */
public class BasePurchaseHandler extends EventHandler {
    private final Activity activity;
    private final int dialogThemeColor;
    private final boolean dialogsDisabled;

    public BasePurchaseHandler(Activity activity, int dialogThemeColor, boolean dialogsDisabled, EventHandler next) {
        super(next);
        this.activity = activity;
        this.dialogThemeColor = dialogThemeColor;
        this.dialogsDisabled = dialogsDisabled;
    }

    @Override
    public void handle(CallbackEvent event) {
        final CallbackEvent.EventData data = event.getEventData();
        // Status 1 is success and gets no tip; the activity must still be alive, and the flag lets
        // the game turn off all tips.
        if (!dialogsDisabled && data.getStatusCode() != 1 && !TextUtils.isEmpty(data.getTipText())
                && AppUtils.isActivityAlive(activity)) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new PurchaseErrorTipDialog(activity, dialogThemeColor, data.getTipType())
                            .setText(data.getTipText()).setButtonText(data.getTipButtonText()).show();
                }
            });
        }
        // The callback never receives null params.
        if (data.getParams() == null) {
            data.setParams(new HashMap<String, String>());
        }
        if (data.getCallback() != null) {
            data.getCallback().onResult(data.getStatusCode(), data.getParams());
        }
        // Runs after the callback, so a following link sees the same event data.
        handleNext(event);
    }
}
