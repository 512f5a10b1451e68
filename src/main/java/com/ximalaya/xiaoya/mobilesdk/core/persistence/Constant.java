/*
 * Each saved value goes into a process-wide map and, once a Context exists, into SharedPreferences
 * as well. Reads try the map first and fall back to the preferences, so a value from an earlier
 * run is still found after a restart. Text getters return "" rather than null, and number getters
 * return a stated default when nothing is stored.
 */
package com.ximalaya.xiaoya.mobilesdk.core.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.xiaoya.mobilesdk.XYMobileSdk;

/**
 * Device identity and environment of the mobile SDK, kept in the "xiaoya_mobile_sdk" preferences.
 * Values saved before XYMobileSdk.init, when there is no Context yet, are kept in memory only.
 */
public final class Constant {

    /**
     * The device type of the app itself; other types (2) are speakers, see AppConfigBean.
     */
    public static final int DEVICE_TYPE_APP = 1;
    /**
     * sysType sent for Android.
     */
    public static final String os_type = "1";

    private static final String PREFS_NAME = "xiaoya_mobile_sdk";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_PRODUCT_SECRET = "product_secret";
    private static final String KEY_SPEAKER_SN = "speaker_sn";
    private static final String KEY_SPEAKER_ID = "speaker_id";
    private static final String KEY_SPEAKER_VERSION = "speaker_version";
    private static final String KEY_ROM_VERSION = "rom_version";
    private static final String KEY_ENVIRONMENT = "environment";
    /**
     * Production (see Urls: any value other than 0 and 1).
     */
    private static final int DEFAULT_ENVIRONMENT = 2;

    /**
     * Shared across threads and keyed by the KEY_ constants, it holds Strings and boxed Integers.
     * It is checked before the preferences.
     */
    private static final java.util.Map<String, Object> memory = new java.util.concurrent.ConcurrentHashMap<>();

    private static SharedPreferences prefs() {
        Context context = XYMobileSdk.getContext();
        // Before init there is no Context, so this is null and callers use the map alone.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    private static void putString(String key, String value) {
        if (value == null) {
            // ConcurrentHashMap rejects null values, so a null value clears the key instead; a
            // later read then falls back to the preferences.
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply saves in the background without blocking. A null value here removes the key
            // from the preferences.
            prefs.edit().putString(key, value).apply();
        }
    }

    private static String getString(String key) {
        Object value = memory.get(key);
        // A value saved before init exists only in the map, and it wins over the preferences. A
        // value found only in the preferences, such as one from an earlier run, is read from
        // there.
        if (value == null) {
            SharedPreferences prefs = prefs();
            value = prefs != null ? prefs.getString(key, null) : null;
        }
        // When the key is missing from both the map and the preferences, the result is "", never
        // null.
        return value != null ? (String) value : "";
    }

    private static void putInt(String key, int value) {
        // Each key holds one type only, because getInt casts the map value back to Integer.
        memory.put(key, value);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    private static int getInt(String key, int defValue) {
        Object value = memory.get(key);
        if (value == null) {
            SharedPreferences prefs = prefs();
            // A key missing from the map gives the stored preference, or defValue when the
            // preference is absent or no Context exists yet.
            return prefs != null ? prefs.getInt(key, defValue) : defValue;
        }
        return (Integer) value;
    }

    public static void saveDeviceType(int deviceType) {
        putInt(KEY_DEVICE_TYPE, deviceType);
    }

    /**
     * 2 (a speaker) until saved.
     */
    public static int getDeviceType() {
        return getInt(KEY_DEVICE_TYPE, 2);
    }

    public static boolean isDeviceTypeApp() {
        // Only a saved type of 1 counts. An unsaved type reads as 2, so this is false until
        // saveDeviceType(1) is called.
        return getDeviceType() == DEVICE_TYPE_APP;
    }

    public static void saveProductId(String productId) {
        putString(KEY_PRODUCT_ID, productId);
    }

    public static String getProductId() {
        return getString(KEY_PRODUCT_ID);
    }

    public static void saveProductSecret(String productSecret) {
        putString(KEY_PRODUCT_SECRET, productSecret);
    }

    public static String getProductSecret() {
        return getString(KEY_PRODUCT_SECRET);
    }

    public static void saveSpeakerSn(String sn) {
        putString(KEY_SPEAKER_SN, sn);
    }

    public static String getSpeakerSn() {
        return getString(KEY_SPEAKER_SN);
    }

    /**
     * Nothing in this class writes this key, so the result comes from the preferences, or is "".
     */
    public static String getSpeakerId() {
        return getString(KEY_SPEAKER_ID);
    }

    public static void saveSpeakerVersion(String speakerVersion) {
        putString(KEY_SPEAKER_VERSION, speakerVersion);
    }

    public static String getSpeakerVersion() {
        return getString(KEY_SPEAKER_VERSION);
    }

    public static void saveRomVersion(String romVersion) {
        putString(KEY_ROM_VERSION, romVersion);
    }

    public static String getRomVersion() {
        return getString(KEY_ROM_VERSION);
    }

    /**
     * 0 test, 1 pre-release, anything else production; read by Urls on every call.
     */
    public static void setEnvironment(int environment) {
        putInt(KEY_ENVIRONMENT, environment);
    }

    public static int getEnvironment() {
        return getInt(KEY_ENVIRONMENT, DEFAULT_ENVIRONMENT);
    }

    /**
     * Asked from the account SDK's token provider on every call; "" without one.
     */
    public static String getAccessToken() {
        String token = XYMobileSdk.getAccountSdk().getAccessToken();
        return token != null ? token : "";
    }
}
