/* Stand-in for the in-house log library's internal logger: logcat via android.util.Log, also passed to the configured debug listener. */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.XmLogger;

public class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
        toListener("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        toListener("E", tag, msg);
    }

    private static void toListener(String level, String tag, String msg) {
        XmLogConfig config = XmLogger.getConfig();
        XmLogConfig.LogDebugListener listener = config != null ? config.getLogDebugListener() : null;
        if (listener != null) {
            try {
                listener.onDebugLog(level + "/" + tag + ": " + msg);
            } catch (Exception ignored) {
            }
        }
    }
}
