package com.ximalaya.ting.android.xmtrace.util;

import android.util.Log;

import com.ximalaya.ting.android.xmtrace.TraceConfigManager;

/**
 * Log lines about tracing: always to logcat, and to the trace debug log when that is on.
 */
public class TraceLogger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
        TraceConfigManager.getInstance().debugLog(tag + ": " + message);
    }
}
