package au.com.ixmelix.android.activity.utils;

import android.content.Context;

/**
 * Finds the screen classes to start by their plain name.
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    /**
     * The screens that run are the subclasses that talk to the store, named "Google" plus the plain
     * name, in the application's package. For example "ShopActivity" gives GoogleShopActivity.
     */
    public static Class<?> getClazz(String name, Context context) {
        // The package name is the running application's, so the class must be in that package.
        String className = context.getPackageName() + ".Google" + name;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Unchecked, so a name with no matching class fails at this call.
            throw new IllegalArgumentException("No screen class [" + className + "].", e);
        }
    }
}
