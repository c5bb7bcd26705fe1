/*
 * Loads a class by its fully qualified name, then either constructs it or reads one of its static
 * fields. setAccessible lets both reach members that are not public. Every exception is caught and
 * logged, so callers only ever see null.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Creates objects and reads static fields by class name. Failures are logged and give null.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    private ReflectUtil() {
    }

    public static Object newInstance(String className) {
        // Empty type and value arrays select the no-argument constructor.
        return newInstance(className, new Class<?>[0], new Object[0]);
    }

    /**
     * Calls the constructor with the given parameter types (it need not be public).
     */
    public static Object newInstance(String className, Class<?>[] paramsType, Object[] paramsValue) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(paramsType);
            constructor.setAccessible(true);
            // paramsValue must match paramsType in count and order; a mismatch, or a constructor
            // that throws, is caught below.
            return constructor.newInstance(paramsValue);
        } catch (Exception e) {
            LogHelper.e(TAG, "newInstance " + className + " failed: " + e);
            return null;
        }
    }

    /**
     * The text of a static field's value, or null.
     */
    public static String getStaticField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // get(null) works only for a static field; an instance field throws, which is caught
            // and gives null. A field holding null also gives null, so null alone cannot tell
            // these cases apart.
            Object value = field.get(null);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            LogHelper.e(TAG, "getStaticField " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }
}
