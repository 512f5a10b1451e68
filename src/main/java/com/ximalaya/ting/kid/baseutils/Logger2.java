/*
 * Every public method passes its tag and message to print with a fixed logcat priority. The
 * debug-style methods use DEBUG, logDetail uses VERBOSE, the info methods use INFO, the warn
 * methods use WARN, and the error and throwable methods use ERROR.
 */
package com.ximalaya.ting.kid.baseutils;

import android.util.Log;

/**
 * App-wide logcat logger. Nothing is written until enable() is called. A Throwable given as the
 * message is written with its stack trace.
 */
public class Logger2 {

    /**
     * volatile so that an enable() on one thread is seen by loggers on other threads. No method
     * here sets it back to false.
     */
    private static volatile boolean sEnabled = false;

    public static void enable() {
        sEnabled = true;
    }

    /**
     * Reports the same flag that print checks before writing.
     */
    public static boolean isDebug() {
        return sEnabled;
    }

    public static void log(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logDetail(String tag, Object msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object msg) {
        print(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logThrowable(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, Object msg) {
        if (!sEnabled) {
            return;
        }
        // String.valueOf turns a null message into "null" instead of throwing.
        String text = msg instanceof Throwable
                ? Log.getStackTraceString((Throwable) msg)
                : String.valueOf(msg);
        Log.println(priority, tag, text);
    }
}
