package com.lanrato.riversdk.core.share;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.EnumMap;

/**
 * Holds the share platform and the share listener of each social app, as the platform's start
 * registers them.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";

    private final EnumMap<SocialType, Object> shares = new EnumMap<>(SocialType.class);
    private final EnumMap<SocialType, Object> shareListeners = new EnumMap<>(SocialType.class);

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
    public synchronized void init(EnumMap<SocialType, ?> baseShares, EnumMap<SocialType, ?> baseShareListeners) {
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
}
