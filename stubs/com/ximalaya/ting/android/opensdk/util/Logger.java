/* Stand-in for the in-house open SDK's logger: writes to logcat via android.util.Log. */
package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
