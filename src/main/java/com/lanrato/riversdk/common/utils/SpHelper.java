/*
 * Reads and writes single values in named private SharedPreferences files. Each call opens the
 * file by its name, so reads and writes to the same file name share one store.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by (file name, key), one get/put pair per value type. get returns the
 * default when the key is not stored.
 */
public class SpHelper {

    private SpHelper() {
    }

    public static String get(Context context, String file, String key, String defValue) {
        // Reading a key that was stored as another type, such as an int read as a String, throws
        // ClassCastException.
        return prefs(context, file).getString(key, defValue);
    }

    public static boolean get(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static int get(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void put(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background. A get right after a
        // put sees the new value, but the value is not yet on disk when put returns.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void put(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
