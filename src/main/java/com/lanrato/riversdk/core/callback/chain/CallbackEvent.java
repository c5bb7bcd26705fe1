/*
 * Carries one purchase result through an EventHandler chain. The event itself never changes.
 * Handlers act by calling setters on its shared EventData, so a later handler and the final
 * callback see every earlier change.
 */
package com.lanrato.riversdk.core.callback.chain;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * A purchase result passed along a chain of EventHandlers, ending in the game's callback.
 */
public class CallbackEvent {
    /**
     * The reference is final but the EventData it points to is mutable, so handlers change the
     * result through its setters rather than building a new event.
     */
    private final EventData eventData;

    public CallbackEvent(EventData eventData) {
        this.eventData = eventData;
    }

    public EventData getEventData() {
        return eventData;
    }

    /**
     * The result itself, and the error tip the handlers settle on for it (none when tipText is
     * empty).
     */
    public static class EventData {
        private String platform;
        private PurchaseInfo purchaseInfo;
        private int statusCode;
        /**
         * Stored as given, not copied, so a handler's edits reach whoever built or later reads the
         * map.
         */
        private Map<String, String> params;
        /**
         * The callback the chain ends in; null until a handler or the builder sets it.
         */
        private ResultCallback callback;
        private String tipText;
        private String tipButtonText;
        /**
         * Starts at NORMAL, while the other fields start null, or 0 for statusCode.
         */
        private PurchaseErrorTipDialog.Type tipType = PurchaseErrorTipDialog.Type.NORMAL;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public ResultCallback getCallback() {
            return callback;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        public String getTipText() {
            return tipText;
        }

        public void setTipText(String tipText) {
            this.tipText = tipText;
        }

        public String getTipButtonText() {
            return tipButtonText;
        }

        public void setTipButtonText(String tipButtonText) {
            this.tipButtonText = tipButtonText;
        }

        public PurchaseErrorTipDialog.Type getTipType() {
            return tipType;
        }

        public void setTipType(PurchaseErrorTipDialog.Type tipType) {
            this.tipType = tipType;
        }
    }
}
