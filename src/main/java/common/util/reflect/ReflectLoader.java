package common.util.reflect;

import android.util.Log;

/**
 * Loads optional implementations by class name, so a module that is not built in simply gives null.
 */
public final class ReflectLoader {

    private static final String TAG = "ReflectLoader";

    private ReflectLoader() {
    }

    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Creates an instance through the public no-argument constructor; null when the class is
     * missing or cannot be created.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Log.w(TAG, "newInstance " + className, e);
            return null;
        }
    }
}
