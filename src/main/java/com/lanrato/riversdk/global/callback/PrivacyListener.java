/*
 * Two answers the privacy dialog gives its caller: the privacy terms were accepted, or they were
 * refused.
 */
package com.lanrato.riversdk.global.callback;

/**
 * Answer of the privacy dialog.
 */
public interface PrivacyListener {

    void onAcceptPrivacy();

    void onRefusePrivacy();
}
