/*
 * Reposts every result to the Android main looper, so the wrapped callback always runs on the main
 * thread, after the current main-thread message, whatever thread reported it.
 */
package com.ximalaya.xiaoya.internal.core.http.callback;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadCallback<T> extends DelegatingCallback<T> {
    /**
     * Bound to the main looper explicitly, so instances can be built on any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadCallback(BaseCallback<T> delegate) {
        super(delegate);
    }

    @Override
    public final void onFail(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadCallback.super.onFail(code, message);
            }
        });
    }

    @Override
    public final void onSuccess(final T body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadCallback.super.onSuccess(body);
            }
        });
    }
}
