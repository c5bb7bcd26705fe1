/*
 * A default listener that only logs each outcome; subclasses inherit it, and getSimpleName puts
 * the subclass name in every line.
 */
package com.lanrato.riversdk.core.share;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.social.callback.SocialListener;

/**
 * Hears the outcome of every share to one social app (ShareManager holds one per SocialType,
 * before the caller's answer); the base logs it.
 */
public class BaseShareListener implements SocialListener<Bundle> {
    /**
     * All subclasses share one tag, and the class name goes in the message instead.
     */
    private static final String TAG = "ShareListener";

    @Override
    public void onSuccess(Bundle result) {
        // For a FacebookShareListener this logs "FacebookShareListener shared" followed by the
        // result bundle.
        LogHelper.d(TAG, getClass().getSimpleName() + " shared " + result);
    }

    @Override
    public void onFailure(int code, String msg) {
        LogHelper.d(TAG, getClass().getSimpleName() + " failed " + code + " " + msg);
    }

    @Override
    public void onCancel() {
        LogHelper.d(TAG, getClass().getSimpleName() + " cancelled");
    }
}
