/*
 * Moves work off the Android main thread. A call from the main thread hands the Runnable to a
 * shared cached thread pool, while a call from any other thread runs it at once on that thread.
 */
package com.ximalaya.xiaoya.internal.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static Executor executor = Executors.newCachedThreadPool();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // 如果已经在子线程，直接执行，不重复派发任务
    public static void runOffMainThread(final Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(r);
        } else {
            r.run();
        }
    }

}
