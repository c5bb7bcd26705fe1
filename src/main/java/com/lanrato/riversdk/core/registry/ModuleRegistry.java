/*
 * A shared map from string keys to modules; callers get results cast to the type they assign them
 * to.
 */
package com.lanrato.riversdk.core.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's modules, each held under a key (e.g. a platform's auth or social handler).
 */
public class ModuleRegistry {

    private final Map<String, Object> modules = new HashMap<>();

    /**
     * A second register under the same key replaces the earlier module.
     */
    public synchronized void register(String key, Object module) {
        modules.put(key, module);
    }

    /**
     * The module held under the key, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) modules.get(key);
    }
}
