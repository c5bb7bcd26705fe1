/*
 * Shows the two resupply prompts as AlertDialogs whose title, message and button texts are string
 * resources looked up by name. Both entry points go through show, which posts the work to the main
 * thread. The user's choice reaches the ResupplyDialogListener as onConfirm or onCancel, always on
 * the main thread and after the public method has returned. If the activity is gone or building
 * the dialog throws, onError is called instead.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

/**
 * The resupply dialogs: one asks whether to deliver a paid purchase again, the other, after a
 * failed resupply, offers customer service. They are shown on the main thread; a dialog that
 * cannot be shown reports onError.
 */
public class ResupplyDialogs {
    private static final String TAG = "ResupplyDialogs";

    private ResupplyDialogs() {
    }

    public static void showResupplyDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_resupply_message", "r1_resupply_confirm", listener);
    }

    public static void showRemindDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_resupply_remind_message", "r1_resupply_contact_service", listener);
    }

    private static void show(final Activity activity, final String messageName, final String confirmName,
                             final ResupplyDialogListener listener) {
        // Posting lets callers on any thread use this, since dialogs must be built and shown on
        // the main thread.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check runs when the posted task runs, because the activity may have
                    // finished after the request was made.
                    if (!AppUtils.isActivityAlive(activity)) {
                        // Throwing here sends this case through the same catch as a failure while
                        // building the dialog, so the listener gets onError for both.
                        throw new IllegalStateException("no activity to show the dialog on");
                    }
                    // setCancelable(false) stops the back key and outside touches from dismissing
                    // the dialog, so the user must press one of the two buttons.
                    new AlertDialog.Builder(activity)
                            .setTitle(ResourceUtils.getString(activity, "r1_resupply_title"))
                            .setMessage(ResourceUtils.getString(activity, messageName))
                            .setCancelable(false)
                            .setPositiveButton(ResourceUtils.getString(activity, confirmName), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.onConfirm();
                                }
                            })
                            .setNegativeButton(ResourceUtils.getString(activity, "r1_resupply_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.onCancel();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    // A missing string resource or a window error while showing the dialog also
                    // lands here.
                    LogHelper.e(TAG, "show " + messageName + " failed: " + e);
                    listener.onError(e);
                }
            }
        });
    }
}
