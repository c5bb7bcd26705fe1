/*
 * Holds the two answers a dialog hands back; subclasses supply both.
 */
package com.lanrato.riversdk.core.callback;

/**
 * The answer of a two-button dialog: confirm or cancel.
 */
public abstract class BaseCallback {

    public abstract void onConfirm();

    public abstract void onCancel();
}
