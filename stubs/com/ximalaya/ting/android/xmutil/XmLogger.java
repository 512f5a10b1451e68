/* Stand-in for the in-house util library's tagged logger: writes to logcat via android.util.Log. */
package com.ximalaya.ting.android.xmutil;

import android.util.Log;

public class XmLogger {

    private XmLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
