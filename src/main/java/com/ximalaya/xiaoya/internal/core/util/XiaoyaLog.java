/*
 * Sends SDK log lines to NativeFuncManager.writeLogToSDK, with "[xiaoya]" and the sub-module in
 * front. For example, info("WebSocketClient", "hi") writes "[xiaoya]WebSocketClient: hi". info and
 * debug behave the same.
 */
package com.ximalaya.xiaoya.internal.core.util;

import com.ximalaya.xiaoya.NativeFuncManager;

public final class XiaoyaLog {

    /**
     * Public switch read on every call; false drops all output.
     */
    public static boolean enabled = true;

    private static String tag = "[xiaoya]";

    public static void info(String subModule, String log) {
        if (enabled)
            write(subModule, log);
    }

    public static void debug(String subModule, String log) {
        if (enabled) {
            write(subModule, log);
        }
    }

    private static void write(String subModule, String log) {
        NativeFuncManager.writeLogToSDK(
                tag + subModule + ": " + log
        );
    }
}
