/*
 * Carries the page link of one popup from BasePopupManager to a subclass's showPopup, unchanged.
 */
package com.lanrato.riversdk.core.popup;

/**
 * One popup to show: the page it loads.
 */
public class PopupConfig {

    private final String popupLink;

    public PopupConfig(String popupLink) {
        this.popupLink = popupLink;
    }

    public String getPopupLink() {
        return popupLink;
    }
}
