/*
 * Looks up resource ids by type and name at run time, so code can refer to resources without the
 * generated R class. Every typed getter goes through getId with its resource type.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Finds the host app's resources by name (Resources.getIdentifier in the app's own package).
 * An unknown name gives id 0.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The text of the named string resource, or "" when there is no such resource.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Passing id 0 to getString would throw, so the missing case returns "" before that call.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * The id of a view (android:id="@+id/name").
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    private static int getId(Context context, String name, String type) {
        // The package looked in is the app's own, so resources that libraries merged into it are
        // found too. A name that exists only in another package, such as android, gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
