/*
 * Writes debug-level log lines, prefixing every tag with "UPushLog-" so that push output can be
 * filtered as one group.
 */
package com.ximalaya.ting.kid.push;

import android.util.Log;

class PushLog {

    public static void log(String tag, String content) {
        Log.d("UPushLog-" + tag, content);
    }
}
