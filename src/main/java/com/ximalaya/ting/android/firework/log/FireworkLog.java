package com.ximalaya.ting.android.firework.log;

import android.util.Log;

/**
 * Debug log of the firework library, written under the tag "FireworkManager".
 */
public class FireworkLog {

    public static void log(String msg) {
        Log.d("FireworkManager", msg == null ? "null" : msg);
    }
}
