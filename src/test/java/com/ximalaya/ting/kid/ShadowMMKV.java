/*
 * Keeps MMKV's key-value stores in memory for JVM tests. A static map holds one value map per
 * store id; mmkvWithID builds a real MMKV object and points its shadow at the map for that id, so
 * every instance opened with the same id reads and writes the same values. Reads and writes all
 * lock on that static map, and the resetter empties it between tests.
 */
package com.ximalaya.ting.kid;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Test shadow: MMKV's native library does not load on the JVM, so its stores are kept in memory
 * (the start test runs in one process).
 */
@Implements(MMKV.class)
public class ShadowMMKV {

    /**
     * Store id to that store's values; it lives across instances and is emptied only by reset.
     */
    private static final Map<String, Map<String, Object>> STORES = new HashMap<>();
    private static String rootDir;
    /**
     * Replaced in mmkvWithID by the shared map for the instance's id; this empty map is used only
     * by an instance not made through mmkvWithID.
     */
    private Map<String, Object> values = new HashMap<>();

    /** Each test starts as a fresh install. */
    @Resetter
    public static void reset() {
        synchronized (STORES) {
            STORES.clear();
        }
        // rootDir stays null until initialize runs again, so getRootDir returns null before a test
        // initializes MMKV.
        rootDir = null;
    }

    @Implementation
    protected static String initialize(Context context) {
        rootDir = context.getFilesDir().getPath() + "/mmkv";
        return rootDir;
    }

    @Implementation
    protected static String getRootDir() {
        return rootDir;
    }

    @Implementation
    protected static MMKV mmkvWithID(String id) {
        // The mode is passed on but has no effect on the store that mmkvWithID picks.
        return mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE);
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode) {
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class,
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowMMKV shadow = Shadow.extract(mmkv);
        synchronized (STORES) {
            // The first call for an id creates its empty map; later calls share it, so a value put
            // through one instance is read through another.
            shadow.values = STORES.computeIfAbsent(id, key -> new HashMap<>());
        }
        return mmkv;
    }

    @Implementation
    protected SharedPreferences.Editor putInt(String key, int value) {
        synchronized (STORES) {
            values.put(key, value);
        }
        return null;
    }

    @Implementation
    protected int getInt(String key, int defValue) {
        synchronized (STORES) {
            Object value = values.get(key);
            // A missing key, or a value of another type (an Integer read with getString), gives
            // the caller's default.
            return value instanceof Integer ? (Integer) value : defValue;
        }
    }

    @Implementation
    protected String getString(String key, String defValue) {
        synchronized (STORES) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : defValue;
        }
    }

    @Implementation
    protected boolean getBoolean(String key, boolean defValue) {
        synchronized (STORES) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : defValue;
        }
    }

    @Implementation
    protected boolean encode(String key, Set<String> value) {
        synchronized (STORES) {
            // The set is copied on the way in, and decodeStringSet copies it on the way out, so
            // the caller's set and the stored one never share changes.
            values.put(key, new HashSet<>(value));
        }
        return true;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected Set<String> decodeStringSet(String key) {
        synchronized (STORES) {
            Object value = values.get(key);
            // A missing key, or a value that is not a set, gives null, not an empty set.
            return value instanceof Set ? new HashSet<>((Set<String>) value) : null;
        }
    }

    @Implementation
    protected String[] allKeys() {
        synchronized (STORES) {
            return values.keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected void checkContentChangedByOuterProcess() {
    }
}
