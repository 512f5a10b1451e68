/*
 * Parses account timestamps of the form yyyy-MM-dd HH:mm:ss into epoch milliseconds, returning 0
 * for null or unparsable input.
 */
package com.ximalaya.ting.kid.domain.model.account;

import android.util.Log;

import java.text.SimpleDateFormat;

public class AccountUtil {
    private static final SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Synchronized because the single shared SimpleDateFormat is not thread-safe; parse errors are
     * logged and swallowed.
     */
    public static synchronized long parseTime(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return timeSdf.parse(str).getTime();
        } catch (Exception e) {
            Log.w("AccountUtil", "parseTime " + str, e);
            return 0;
        }
    }
}
