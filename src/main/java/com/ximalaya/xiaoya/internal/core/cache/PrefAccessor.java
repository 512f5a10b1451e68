/*
 * Static wrapper around one SharedPreferences file. Getters read through SharedPrefs.getPrefs()
 * and fall back to the caller's default. Setters write through SharedPrefs.edit() and apply().
 */
package com.ximalaya.xiaoya.internal.core.cache;

final class PrefAccessor {

    /**
     * Created when the class is first loaded, so an application context must be available by then.
     * Every method checks it for null: reads then return defValue and writes are dropped.
     */
    private static SharedPrefs prefsHolder = new SharedPrefs();

    public static float getFloat(String key, float defValue) {
        // Each read asks the context for the preferences file again through getPrefs(), while
        // writes go through the instance stored inside SharedPrefs.
        return prefsHolder == null ? defValue : prefsHolder.getPrefs().getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefsHolder == null ? defValue : prefsHolder.getPrefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefsHolder == null ? defValue : prefsHolder.getPrefs().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        if (prefsHolder != null) {
            // apply() returns before the disk write finishes, but a read right after already sees
            // the new value from the in-memory preferences.
            prefsHolder.edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefsHolder == null ? defValue : prefsHolder.getPrefs().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefsHolder == null ? defValue : prefsHolder.getPrefs().getString(key, defValue);
    }

    public static void putFloat(String key, float value) {
        if (prefsHolder != null) {
            prefsHolder.edit().putFloat(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        if (prefsHolder != null) {
            prefsHolder.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        if (prefsHolder != null) {
            prefsHolder.edit().putLong(key, value).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        if (prefsHolder != null) {
            prefsHolder.edit().putBoolean(key, value).apply();
        }
    }
}
