package com.miroria.wear.xiaoyaos.core.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts r to the main thread's queue, also when called on the main thread.
     */
    public static void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }
}
