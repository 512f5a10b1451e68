/*
 * Posts a runnable to the main looper; it runs later, even when called from the main thread.
 */
package com.ximalaya.ting.android.upload.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }


}
