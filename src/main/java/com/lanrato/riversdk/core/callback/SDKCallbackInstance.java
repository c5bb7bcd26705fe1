/*
 * Process-wide table of the game's callbacks, created lazily by double-checked locking. Every read
 * and write locks the instance, so callbacks set on one thread are visible to readers on another.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * The game's callbacks registered once for the whole SDK, one per kind.
 */
public class SDKCallbackInstance {

    /**
     * volatile keeps the lock-free first check in getInstance from seeing a half-built object.
     */
    private static volatile SDKCallbackInstance instance;

    /**
     * EnumMap holds at most one callback per kind, and a kind never set reads as null.
     */
    private final Map<SDKCallbackType, ResultCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    public enum SDKCallbackType {
        INIT,
        LOGIN,
        GAME_BUTTON,
        ACCOUNT_BIND,
        AD_CHANNEL
    }

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callback for the kind, replacing the one before.
     */
    public synchronized void setCallback(SDKCallbackType type, ResultCallback callback) {
        // Passing null for a kind makes getCallback return null for it again.
        callbacks.put(type, callback);
    }

    /**
     * The callback registered for the kind, or null.
     */
    public synchronized ResultCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }
}
