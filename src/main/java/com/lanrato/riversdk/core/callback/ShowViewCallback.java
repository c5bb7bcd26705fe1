package com.lanrato.riversdk.core.callback;

/**
 * Tells the game when an SDK screen opens and when it closes.
 */
public interface ShowViewCallback {

    void onViewShow();

    void onViewDismiss();
}
