package com.ximalaya.ting.kid.huawei.support.bloom.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Short URLs cached by their full content string, in their own preferences file.
 */
public class ShortUrlSpUtil {

    private static ShortUrlSpUtil instance;

    private final SharedPreferences preferences;

    private ShortUrlSpUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("bloom_short_url", Context.MODE_PRIVATE);
    }

    /**
     * The first call's context is kept (as its application context) for the process.
     */
    public static synchronized ShortUrlSpUtil getInstanceWithContext(Context context) {
        if (instance == null) {
            instance = new ShortUrlSpUtil(context);
        }
        return instance;
    }

    /**
     * Returns "" when no short URL is stored for this content.
     */
    public String getShortUrl(String content) {
        return preferences.getString(content, "");
    }

    public void putShortUrl(String content, String shortUrl) {
        preferences.edit().putString(content, shortUrl).apply();
    }
}
