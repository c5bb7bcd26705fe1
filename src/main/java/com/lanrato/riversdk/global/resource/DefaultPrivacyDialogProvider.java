/*
 * Builds a plain AlertDialog from string resources, with agree mapped to the callback's onConfirm
 * and decline to onCancel. The dialog is returned unshown, so the caller decides when to show it.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.BaseCallback;

/**
 * The SDK's privacy dialog: the policy text with agree and decline buttons. Declining asks again
 * through the refuse dialog.
 */
public class DefaultPrivacyDialogProvider implements PrivayDialogProvider {

    @Override
    public Dialog createDialog(Activity activity, final BaseCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "g1_sdk_privacy_title"))
                .setMessage(ResourceUtils.getString(activity, "g1_sdk_privacy_content"))
                .setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_privacy_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_privacy_decline"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .create();
        // With back and outside taps disabled, only the two buttons can close the dialog, and each
        // of them gives the callback an answer.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public boolean shouldRefuse() {
        // Always true for this provider, so a decline here is never final on its own.
        return true;
    }
}
