/*
 * Entry point for push setup. It stores the callback in a static field so that
 * KidOfflineNotifyClickActivity can reach it, then delegates to PushInitializer.
 */
package com.ximalaya.ting.kid.push;

import android.app.Application;

import androidx.annotation.Keep;

import com.ximalaya.ting.kid.baseutils.router.NotifyPushHandler;

@Keep
public class UmengNotifyPushHandler implements NotifyPushHandler {
    /**
     * Stays null until init runs; before then, offline taps are finished without any dispatch.
     */
    public static PushCallback pushCallback;

    @Override
    public void init(Application application, String channel, PushCallback callback) {
        pushCallback = callback;
        PushInitializer.init(application, channel, callback);
    }
}
