/*
 * Holds one process-wide manager that carries the callback used to open custom-dialog links. The
 * static setDialogRule writes the server's rule to private SharedPreferences without touching that
 * instance. The instance is made on the first getInstance call, through a holder class.
 */
package com.lanrato.riversdk.core.customdialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Keeps the server's custom-dialog rule (CUSTOM_DIALOG) and the callback that opens the custom
 * dialogs' links.
 */
public class CustomDialogManager {
    private static final String TAG = "CustomDialogManager";

    private static final String SP_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";
    private static final String PREF_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";

    private CustomDialogCallback callback;

    private CustomDialogManager() {
    }

    public static CustomDialogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and class initialisation
     * runs once, so exactly one instance exists without explicit locking.
     */
    private static class SingletonHolder {
        private static final CustomDialogManager INSTANCE = new CustomDialogManager();
    }

    /**
     * Stored, so the rule holds across starts until the server sends another.
     */
    public static void setDialogRule(Context context, int rule) {
        LogHelper.d(TAG, "setDialogRule rule=" + rule);
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes in the background; the new int replaces any earlier rule under the same
        // key, so the last call wins.
        sp.edit().putInt(PREF_DIALOG_RULE, rule).apply();
    }

    /**
     * Replaces any earlier callback; passing null clears it.
     */
    public void setCallback(CustomDialogCallback callback) {
        this.callback = callback;
    }
}
