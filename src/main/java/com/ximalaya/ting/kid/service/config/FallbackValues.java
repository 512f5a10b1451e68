/*
 * Answers config lookups with fixed results that ignore the key: an empty string, -1, false, or
 * whatever default the caller passes to the OrDefault variants.
 */
package com.ximalaya.ting.kid.service.config;

import com.google.gson.Gson;

// Every lookup answers with its default value.
public class FallbackValues {
    private static final Gson gson = new Gson();

    public static String getStringValue(String key) {
        getStringOrDefault(key, "");
        return "";
    }

    public static int getIntValue(String key) {
        getIntOrDefault(key, -1);
        return -1;
    }

    public static boolean isAllowed(String key) {
        return false;
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return defaultValue;
    }

    public static int getIntOrDefault(String key, int defaultValue) {
        return defaultValue;
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return defaultValue;
    }

    public static String getEmptyString(String key) {
        return "";
    }
}
