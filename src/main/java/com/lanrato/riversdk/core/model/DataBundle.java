/*
 * Holds String settings in a HashMap guarded by the object's own lock, with the boolean readers
 * built on the string reader. A key stored with a null value reads the same as a missing key.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe map of named String values, such as the SDK settings or the platform class names.
 * Boolean values are kept as the text "true" or "false".
 */
public class DataBundle {

    private final Map<String, String> data = new HashMap<>();

    public synchronized void putStringData(String key, String value) {
        data.put(key, value);
    }

    /**
     * The value stored under the key, or null when there is none.
     */
    public synchronized String getStringData(String key) {
        return data.get(key);
    }

    /**
     * The value stored under the key, or defValue when there is none.
     */
    public synchronized String getStringData(String key, String defValue) {
        String value = data.get(key);
        return value == null ? defValue : value;
    }

    /**
     * True only when the value is the text "true" (in any case).
     */
    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * True for "true" and false for "false" (in any case); defValue for anything else or no value.
     */
    public boolean getBoolData(String key, boolean defValue) {
        // Not synchronized itself; it reads once through the locked getter, so " TRUE " gives
        // true, while "yes" or "1" gives defValue.
        String value = getStringData(key);
        if (value != null) {
            value = value.trim();
            if ("true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value)) {
                return false;
            }
        }
        return defValue;
    }
}
