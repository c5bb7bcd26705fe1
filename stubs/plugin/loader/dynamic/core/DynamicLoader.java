package plugin.loader.dynamic.core;

/**
 * Stand-in for the dynamic plugin loader. It holds no plugins, so every create answers null and
 * ObjectFactory falls back to reflection.
 */
public class DynamicLoader {

    public static Object create(String className) {
        return null;
    }

    public static Object create(String className, Class<?>[] paramsType, Object[] paramsValue) {
        return null;
    }
}
