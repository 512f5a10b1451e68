package com.ximalaya.ting.httpclient;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts the callbacks of a request to the main thread.
 */
public class MainThreadPoster {
    private static final MainThreadPoster INSTANCE = new MainThreadPoster();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadPoster getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
