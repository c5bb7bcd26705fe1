/*
 * Holds the SDK's platform types: the Platform enum for the store build, and Config, which pairs a
 * fixed name with a Bundle of settings for one third-party platform.
 */
package com.lanrato.riversdk.component.core.model;

import android.os.Bundle;

/**
 * Platform types: the store the app is built for, and the settings handed to a third-party
 * platform's auth or social handler.
 */
public class PlatformInfo {

    /**
     * The store the app is built for (setting RiverSDK.Store).
     */
    public enum Platform {
        GOOGLEPLAY,
        ONESTORE,
        DMM
    }

    /**
     * Settings of one third-party platform (e.g. Facebook), passed to its handlers.
     */
    public static class Config {
        private final String name;
        private final Bundle params;

        public Config(String name, Bundle params) {
            this.name = name;
            // A null params becomes an empty Bundle, so getParams never answers null. The Bundle
            // itself is the caller's object, not a copy.
            this.params = params == null ? new Bundle() : params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "Config{name=" + name + ", params=" + params + "}";
        }
    }
}
