/*
 * Holds SDK-wide constants in a class that cannot be instantiated; the key field is a public,
 * non-final static, so any code can read or replace it at run time.
 */
package com.lanrato.riversdk.core.constant;

/**
 * SDK-wide constants.
 */
public class RiverConstants {

    /**
     * Fallback AES key for stored values, read by reflection (AesHelper) when the riversdk_key
     * resource cannot be reached because there is no activity. Same value as riversdk_key, so
     * values stored under either key can be read back.
     */
    public static String RIVER_KEY = "RiverSDKLocalKey";

    private RiverConstants() {
    }
}
