/*
 * Handler that, once quitLooper is called, drops pending messages and refuses new ones by
 * overriding the send path. Each refused message is logged with a stack trace.
 */
package com.ximalaya.ting.kid.baseutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 解决quitLooper后仍然处理消息的问题
 */
public class QuitSafeHandler extends Handler {

    /**
     * Volatile so that a quit on one thread is seen by senders on other threads. It is never
     * reset.
     */
    private volatile boolean quitHandler = false;

    public QuitSafeHandler() {
    }

    public QuitSafeHandler(Callback callback) {
        super(callback);
    }

    public QuitSafeHandler(Looper looper) {
        super(looper);
    }

    public QuitSafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void quitLooper() {
        quitHandler = true;
        removeCallbacksAndMessages(null);
        Log.i("QuitHandler", "quitLooper");
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // post, sendMessage and their delayed forms all route through this method, so they return
        // false after a quit.
        if (quitHandler) {
            Log.w("QuitHandler", "sendMessageAtTime" + msg + "， " + uptimeMillis, new IllegalStateException("handler quit..."));
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }
}
