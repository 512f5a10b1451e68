/*
 * Keeps firework data, a debug flag, event content and string maps as entries in one private
 * SharedPreferences file, and moves firework data out of a legacy cache file on first read. Writes
 * use apply, so they are queued for disk while a read right after already sees the new value in
 * memory.
 */
package com.ximalaya.ting.android.firework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

public class FireworkCache {
    private static SharedPreferences getPreferences(Context context) {
        // The same name is passed to FireworkUtil for the legacy file read and delete below.
        return context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE);
    }

    public static String getFireworkData(Context context) {
        String data = getPreferences(context).getString("firework_data_content", null);
        // Move data from the old cache file into the preferences
        if (data == null) {
            // Runs only when nothing is stored yet: the file content is saved to preferences and
            // the file deleted, so later calls read preferences alone. If the file yields null,
            // nothing is written and null is returned.
            data = FireworkUtil.readCacheFile("firework_cache.cache");
            if (data != null) {
                setFireworkData(context, data);
                FireworkUtil.deleteCacheFile("firework_cache.cache");
            }
        }
        return data;
    }

    public static void setFireworkData(Context context, String data) {
        try {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString("firework_data_content", data);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug(Context context) {
        try {
            // Returns false when the flag was never set or reading throws.
            return getPreferences(context).getBoolean("is_debug", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setDebug(Context context, boolean isDebug) {
        try {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putBoolean("is_debug", isDebug);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getEventFirework(Context context) {
        // No try block here, so an error from getSharedPreferences reaches the caller.
        return getPreferences(context).getString("event_firework", null);
    }

    public static void setEventFirework(Context context, String content) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putString("event_firework", content).apply();
    }

    public static String getEarnStartInfo(Context context) {
        // Read only; nothing in this class writes "earn_start_info".
        return getPreferences(context).getString("earn_start_info", null);
    }

    public static void remove(Context context, String keyName) {
        SharedPreferences preferences = getPreferences(context);
        // Removes any key in this file, including the ones the other methods use.
        preferences.edit().remove(keyName).apply();
    }

    public static void saveMap(Context context, String mapKey, Map<String, String> map) {
        SharedPreferences preferences = null;
        // Gson turns a null map into the string "null"; this call sits outside the try, so a Gson
        // error reaches the caller.
        String mapStr = new Gson().toJson(map);
        try {
            preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(mapKey, mapStr);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
