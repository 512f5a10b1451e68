/*
 * Runs a task on the Android main thread, directly when already there so it finishes before
 * execute returns, otherwise queued through a Handler.
 */
package com.ximalaya.ting.android.xmlymmkv.component.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务: 已在主线程时直接执行, 否则投递到主线程
 */
public class MainThreadExecutor {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
