/*
 * Static logging entry point. Every method first checks externalLoggerEnabled and, if set, hands
 * the raw arguments to PlatformLogger. Otherwise it writes to Android Log under one fixed tag, but
 * only when that level's switch is on. debug, info, warn, error and their throwable forms follow
 * debugEnabled, while verbose and verboseWithThrowable follow verboseEnabled.
 */
package com.jaltalor.platform.utils;

import android.util.Log;

import com.jaltalor.platform.utils.log.PlatformLogger;

/**
 * When externalLoggerEnabled is set, every call goes to PlatformLogger regardless of the debug and
 * verbose flags.
 */
public class JaltalorLog {
    private static final String TAG = "JaltalorPlatformTAG";
    public static boolean externalLoggerEnabled = false;
    /**
     * Off by default, so until setDebugEnabled(true) is called these levels write nothing to
     * Logcat.
     */
    private static boolean debugEnabled = false;
    /**
     * Public, so it can be set directly as well as through setVerboseEnabled.
     */
    public static boolean verboseEnabled;
    public static void debug(Object... args) {
        if (externalLoggerEnabled) {
            PlatformLogger.debug(args);
        } else if (debugEnabled) {
            // Arguments are joined with a space after each one; for example, debug("load", 3) logs
            // "load 3 ".
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
                sb.append(o);
                sb.append(" ");
            }
            Log.d(TAG, sb.toString());
        }
    }

    public static void error(Object... args) {
        if (externalLoggerEnabled) {
            PlatformLogger.error(args);
        } else if (debugEnabled) {
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
                sb.append(o);
                sb.append(" ");
            }
            Log.e(TAG, sb.toString());
        }
    }

    public static void errorWithThrowable(String msg, String error, Throwable throwable) {
        if (externalLoggerEnabled) {
            PlatformLogger.errorWithCause(msg, error, throwable);
        } else if (debugEnabled) {
            // Message and error are joined with " === ", and the throwable is passed along so
            // Logcat prints its stack trace.
            Log.e(TAG, msg + " === " + error, throwable);
        }
    }

    public static void info(Object... args) {
        if (externalLoggerEnabled) {
            PlatformLogger.info(args);
        } else if (debugEnabled) {
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
                sb.append(o);
                sb.append(" ");
            }
            Log.i(TAG, sb.toString());
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static void verbose(Object... args) {
        if (externalLoggerEnabled) {
            PlatformLogger.verbose(args);
        } else if (verboseEnabled) {
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
                sb.append(o);
                sb.append(" ");
            }
            Log.v(TAG, sb.toString());
        }
    }

    public static void verboseWithThrowable(String msg, String error, Throwable throwable) {
        if (externalLoggerEnabled) {
            PlatformLogger.verboseWithCause(msg, error, throwable);
        } else if (verboseEnabled) {
            // Here msg becomes the Logcat tag and error the message, unlike the other throwable
            // forms, which use TAG.
            Log.v(msg, error, throwable);
        }
    }

    public static void warn(Object... args) {
        if (externalLoggerEnabled) {
            PlatformLogger.warn(args);
        } else if (debugEnabled) {
            StringBuilder sb = new StringBuilder();
            for (Object o : args) {
                sb.append(o);
                sb.append(" ");
            }
            Log.w(TAG, sb.toString());
        }
    }

    public static void warnWithThrowable(String msg, String error, Throwable throwable) {
        if (externalLoggerEnabled) {
            PlatformLogger.warnWithCause(msg, error, throwable);
        } else if (debugEnabled) {
            Log.w(TAG, msg + " === " + error, throwable);
        }
    }
}
