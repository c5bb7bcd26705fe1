/*
 * Static string helpers for checks and log output. stringify, toString and valueOf all just call
 * String.valueOf, and toMap flattens a Bundle into text maps such as the login callback's result.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe string checks, log text for any object, and a bundle's values as text.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text such as " " is not empty here.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True only for a non-empty run of the digits 0-9.
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only ASCII digits pass: "007" gives true, while "-1", "1.5" and " 1" give false.
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The object's text, or "" for null.
     */
    public static String safeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * The JSON text, or "null" for null.
     */
    public static String jsonToString(JSONObject json) {
        return json == null ? "null" : json.toString();
    }

    /**
     * Log text of any object (a map prints as {key=value, ...}); "null" for null.
     */
    public static String stringify(Object obj) {
        return String.valueOf(obj);
    }

    /**
     * Same as {@link #stringify(Object)}.
     */
    public static String toString(Object obj) {
        return String.valueOf(obj);
    }

    /**
     * Same as {@link #stringify(Object)}.
     */
    public static String valueOf(Object obj) {
        return String.valueOf(obj);
    }

    /**
     * Each value of the bundle as text (String.valueOf), under its key.
     */
    public static Map<String, String> toMap(Bundle bundle) {
        // A null bundle throws at keySet.
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Every value becomes text, so a null value is stored as "null" and a nested Bundle as
            // its toString. The HashMap keeps no key order.
            map.put(key, String.valueOf(bundle.get(key)));
        }
        return map;
    }
}
