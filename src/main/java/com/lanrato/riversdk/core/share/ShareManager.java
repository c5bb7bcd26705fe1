/*
 * One process-wide instance guards both maps with its own lock. init swaps the maps under that
 * lock, and share reads one type's pair under the same lock before handing the work to the
 * platform on the main thread.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.social.callback.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.EnumMap;

/**
 * Holds the share platform and the share listener of each social app, as the platform's start
 * registers them, and shares through them.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";

    private final EnumMap<SocialType, BaseShare> shares = new EnumMap<>(SocialType.class);
    private final EnumMap<SocialType, BaseShareListener> shareListeners = new EnumMap<>(SocialType.class);

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    /**
     * Replaces the registered platforms and listeners; a null map registers none.
     */
    public synchronized void init(EnumMap<SocialType, BaseShare> baseShares, EnumMap<SocialType, BaseShareListener> baseShareListeners) {
        // Both maps are cleared first, so a type missing from the new maps loses its earlier
        // entry.
        shares.clear();
        shareListeners.clear();
        if (baseShares != null) {
            shares.putAll(baseShares);
        }
        if (baseShareListeners != null) {
            shareListeners.putAll(baseShareListeners);
        }
        LogHelper.d(TAG, "init shares=" + shares.keySet() + " listeners=" + shareListeners.keySet());
    }

    /**
     * Shares on the main thread through the platform of the type; its listener, when the type has
     * one, hears the outcome before the caller's listener. A type without a platform fails.
     */
    public void share(final Activity activity, SocialType type, final ShareContent content, final SocialListener<Bundle> listener) {
        final BaseShare share;
        final BaseShareListener platformListener;
        // The pair is read under the lock, and the lock is released before any callback or share
        // runs, so a slow platform never blocks init.
        synchronized (this) {
            share = shares.get(type);
            platformListener = shareListeners.get(type);
        }
        LogHelper.d(TAG, "share " + type + " " + content);
        if (share == null) {
            // This failure is reported at once on the caller's thread, not on the main thread like
            // the share itself.
            listener.onFailure(-1, "no share platform for " + type);
            return;
        }
        // With no platform listener, the caller's listener is used directly and no wrapper is
        // made.
        final SocialListener<Bundle> answer = platformListener == null ? listener : new SocialListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                platformListener.onSuccess(result);
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                platformListener.onFailure(code, msg);
                listener.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                platformListener.onCancel();
                listener.onCancel();
            }
        };
        // runOnUiThread runs at once when already on the main thread and otherwise posts to it, so
        // the share may finish before or after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                share.share(activity, content, answer);
            }
        });
    }
}
