/*
 * Creates objects by class name, optionally with constructor parameter types and values.
 * DynamicLoader is tried first, and ReflectUtil reflection is used only when that returns null.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.common.utils.ReflectUtil;

import plugin.loader.dynamic.core.DynamicLoader;

public class ObjectFactory {

    public static Object create(String clazzStr) {
        Object obj = DynamicLoader.create(clazzStr);
        return obj != null ? obj : ReflectUtil.newInstance(clazzStr);
    }

    public static Object create(String clazzStr, Class<?>[] paramsType, Object[] paramsValue) {
        Object obj = DynamicLoader.create(clazzStr, paramsType, paramsValue);
        return obj != null ? obj : ReflectUtil.newInstance(clazzStr, paramsType, paramsValue);
    }

}
