/*
 * Memory cache that writes through to preferences and reads through from them, built on
 * PrefAccessor with one static map per value type. Setters persist first and then update the map.
 * Getters answer from the map, and on a miss they load from preferences and keep whatever came
 * back, including the default. Each type has its own map, so the same key read as int and as
 * String is cached twice, independently.
 */
package com.ximalaya.xiaoya.internal.core.cache;

import java.util.HashMap;

/**
 * 操作SharedPreferences的封装类，在内存中缓存已读写的值，提供标准的get/put操作。
 * <br/>
 * 目前内部支持基本数据类型缓存。
 */
public final class PrefCache {

    /**
     * Entries are never removed, so once a key has been read or written it stays cached for the
     * life of the process.
     */
    private static HashMap<String, Integer> intValues = new HashMap<String, Integer>();
    private static HashMap<String, String> stringValues = new HashMap<String, String>();
    private static HashMap<String, Long> longValues = new HashMap<String, Long>();
    private static HashMap<String, Boolean> booleanValues = new HashMap<String, Boolean>();
    private static HashMap<String, Float> floatValues = new HashMap<String, Float>();

    public static void setFloat(String key, float value) {
        PrefAccessor.putFloat(key, value);
        floatValues.put(key, value);
    }

    public static void setInt(String key, int value) {
        PrefAccessor.putInt(key, value);
        intValues.put(key, value);
    }

    public static void setLong(String key, long value) {
        PrefAccessor.putLong(key, value);
        longValues.put(key, value);
    }

    public static void setString(String key, String value) {
        // The map is updated even when PrefAccessor drops the write, so the value is then seen
        // only by this process.
        PrefAccessor.putString(key, value);
        stringValues.put(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        PrefAccessor.putBoolean(key, value);
        booleanValues.put(key, value);
    }

    public static float getFloat(String key, float defValue) {
        if (floatValues.containsKey(key)) {
            return floatValues.get(key);
        }
        float result = PrefAccessor.getFloat(key, defValue);
        floatValues.put(key, result);
        return result;
    }

    public static int getInt(String key, int defValue) {
        if (intValues.containsKey(key)) {
            return intValues.get(key);
        }
        // A miss caches the default too: with nothing stored, getInt("k", 5) puts 5 in the map, so
        // a later getInt("k", 9) still returns 5 without touching preferences.
        int result = PrefAccessor.getInt(key, defValue);
        intValues.put(key, result);
        return result;
    }

    public static long getLong(String key, long defValue) {
        if (longValues.containsKey(key)) {
            return longValues.get(key);
        }
        long result = PrefAccessor.getLong(key, defValue);
        longValues.put(key, result);
        return result;
    }

    public static String getString(String key, String defValue) {
        // containsKey is used instead of a null check, so a cached null String is returned as null
        // rather than falling back to defValue.
        if (stringValues.containsKey(key)) {
            return stringValues.get(key);
        }

        String result = PrefAccessor.getString(key, defValue);
        stringValues.put(key, result);
        return result;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (booleanValues.containsKey(key)) {
            return booleanValues.get(key);
        }

        boolean result = PrefAccessor.getBoolean(key, defValue);
        booleanValues.put(key, result);
        return result;
    }
}
