/*
 * Holds one Gson for the whole SDK. Callers reach it statically through getGson, or through the
 * singleton's toJson and fromJson, which only pass the call on to it.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the SDK.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    private static volatile JsonUtils instance;

    private JsonUtils() {
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance even when the
     * first calls run at the same time; the instance holds no state of its own.
     */
    public static JsonUtils getInstance() {
        if (instance == null) {
            synchronized (JsonUtils.class) {
                if (instance == null) {
                    instance = new JsonUtils();
                }
            }
        }
        return instance;
    }

    public static Gson getGson() {
        return GSON;
    }

    public String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Throws Gson's JsonSyntaxException on text that does not parse.
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
