package com.ximalaya.ting.kid.push;

import android.app.Application;

import com.ximalaya.ting.kid.service.startup.UmengFullInitTask;

/**
 * The Umeng push agent only works after UMConfigure.init has run in the same process.
 */
class PushSdkConfig {

    /**
     * Runs the Umeng setup inline when UmengFullInitTask has not run in this process yet.
     */
    static void init(Application application) {
        if (!UmengFullInitTask.initialized) {
            new UmengFullInitTask().run();
        }
    }
}
