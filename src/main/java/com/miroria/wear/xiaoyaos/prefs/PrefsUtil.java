/*
 * Reads and writes string values in one app-private SharedPreferences file named by PREF_NAME;
 * each call looks the file up by that name, so assigning PREF_NAME redirects all later reads and
 * writes.
 */
package com.miroria.wear.xiaoyaos.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static String PREF_NAME="XiaoyaosSDK";
    public static String getString(Context context, String key, String defValue){
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so later reads return the default.
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns whether the write succeeded.
        return editor.commit();
    }
}
