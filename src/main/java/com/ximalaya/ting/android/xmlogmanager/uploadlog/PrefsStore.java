/*
 * Lazily creates one process-wide wrapper around a private SharedPreferences file and exposes int
 * and string reads and an int write.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The log module's own preferences (upload environment, dispatcher settings).
 */
class PrefsStore {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile PrefsStore instance;

    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getSharedPreferences("xmlog_upload_prefs", Context.MODE_PRIVATE);
    }

    static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    // The application context is kept when available so the singleton does not
                    // hold an Activity; only the first caller's context is used.
                    instance = new PrefsStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    String getString(String key) {
        return preferences.getString(key, null);
    }

    void putInt(String key, int value) {
        // apply updates memory at once and writes to disk asynchronously, so a process killed
        // right after may lose the value.
        preferences.edit().putInt(key, value).apply();
    }
}
