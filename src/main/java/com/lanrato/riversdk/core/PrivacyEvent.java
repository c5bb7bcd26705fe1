/*
 * Carries a privacy prompt through handling. It holds a mutable state that starts at PENDING, plus
 * prompt info that says when the prompt is shown and which callback to notify with the outcome.
 */
package com.lanrato.riversdk.core;

public class PrivacyEvent {
    public static final int PENDING = 10000;
    public static final int ACCEPTED = 10001;
    public static final int REFUSED = 10002;

    /**
     * Public, so whoever handles the event changes it in place.
     */
    public int state = PENDING;
    private PromptInfo mPromptInfo;

    public static class PromptInfo {
        /**
         * 弹窗位置
         */
        public static final int POSITION_BEFORE = 1;
        public static final int POSITION_AFTER = 2;
        /**
         * Defaults to POSITION_BEFORE, but the constructor always overwrites it with the given
         * value.
         */
        private int triggerPosition = POSITION_BEFORE;
        private PrivacyCallback mCallback;
        public PromptInfo (int triggerPosition, PrivacyCallback callback) {
            this.triggerPosition = triggerPosition;
            mCallback = callback;
        }
        public PrivacyCallback getCallback() {
            return mCallback;
        }
        public int getTriggerPosition() {
            return triggerPosition;
        }
    }

    public PrivacyEvent (PromptInfo info) {
        setPromptInfo(info);
    }

    public PromptInfo getPromptInfo() {
        return mPromptInfo;
    }

    public void setPromptInfo(PromptInfo mPromptInfo) {
        this.mPromptInfo = mPromptInfo;
    }
}
