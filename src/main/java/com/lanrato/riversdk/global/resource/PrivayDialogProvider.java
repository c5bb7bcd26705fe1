/*
 * Implemented by DefaultPrivacyDialogProvider, which wires both buttons to the callback and
 * returns the dialog for the caller to show.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.core.callback.BaseCallback;

/**
 * Supplies the native privacy dialog: confirm means accepted, cancel means declined.
 */
public interface PrivayDialogProvider {

    Dialog createDialog(Activity activity, BaseCallback callback);

    /**
     * Whether declining leads to the "really refuse?" dialog.
     */
    boolean shouldRefuse();
}
