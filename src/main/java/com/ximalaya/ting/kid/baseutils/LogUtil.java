package com.ximalaya.ting.kid.baseutils;

/**
 * Short-hand for Logger2: log goes out at debug level, error and e at error level.
 */
public class LogUtil {

    public static void log(String tag, Object msg) {
        Logger2.log(tag, msg);
    }

    public static void error(String tag, Object msg) {
        Logger2.error(tag, msg);
    }

    public static void e(String tag, Object msg) {
        Logger2.error(tag, msg);
    }
}
