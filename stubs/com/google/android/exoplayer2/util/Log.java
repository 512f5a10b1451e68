/* Stand-in for ExoPlayer 2.11's util.Log: holds the log level of the player classes. */
package com.google.android.exoplayer2.util;

public final class Log {
    public static final int LOG_LEVEL_ALL = 0;
    public static final int LOG_LEVEL_WARNING = 2;

    private static volatile int logLevel = LOG_LEVEL_ALL;

    private Log() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** Logs through android.util.Log when the level allows it. */
    public static void w(String tag, String message, Throwable throwable) {
        if (logLevel <= LOG_LEVEL_WARNING) {
            android.util.Log.w(tag, message, throwable);
        }
    }
}
