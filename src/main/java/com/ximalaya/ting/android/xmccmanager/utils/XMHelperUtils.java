/*
 * Writes hot-update log messages through Android's Log at warning level.
 */
package com.ximalaya.ting.android.xmccmanager.utils;

import android.util.Log;

/**
 * 热更新模块的日志输出
 */
public class XMHelperUtils {

    public static void writeLog(String tag, String msg) {
        Log.w(tag, msg);
    }
}
