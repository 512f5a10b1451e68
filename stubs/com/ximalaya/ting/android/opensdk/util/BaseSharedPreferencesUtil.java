/* Stand-in for the in-house open SDK's SharedPreferences helper: typed get/save over one named preferences file. */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmutil.app.AppContextHolder;

public class BaseSharedPreferencesUtil {

    private final SharedPreferences preferences;

    /**
     * @param context any context; its application context is kept. When null, the process's
     *                application is used.
     * @param name    the preferences file name
     */
    public BaseSharedPreferencesUtil(Context context, String name) {
        Context ctx = context != null ? context.getApplicationContext() : null;
        if (ctx == null) {
            ctx = context != null ? context : AppContextHolder.getContext();
        }
        if (ctx == null) {
            throw new IllegalStateException("no context for preferences " + name);
        }
        preferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Returns the stored string, or "" when the key is missing. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Returns the stored long, or 0 when the key is missing. */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        try {
            return preferences.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        try {
            return preferences.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
