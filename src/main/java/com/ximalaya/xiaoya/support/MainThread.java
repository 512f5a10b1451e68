/*
 * Runs tasks on the Android main thread through a Handler bound to the main Looper.
 */
package com.ximalaya.xiaoya.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class MainThread {
    private static Handler mainHandler;
    private static Executor executor;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();
    }

    /**
     * 主线程执行
     */
    public static void runOnMainThread(Runnable run) {
        if (null != run) {
            // On the main thread the task runs synchronously before this method returns; otherwise
            // it is queued and runs later. A null task is ignored.
            boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
            if (isMainThread) {
                run.run();
            } else {
                mainHandler.post(run);
            }
        }
    }

}
