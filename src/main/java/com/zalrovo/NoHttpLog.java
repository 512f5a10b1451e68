package com.zalrovo;

import android.util.Log;

/**
 * Logcat output of the request library.
 */
public class NoHttpLog {
    private static final String TAG = "NoHttp";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
