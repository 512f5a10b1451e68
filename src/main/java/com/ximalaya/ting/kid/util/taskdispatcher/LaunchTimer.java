package com.ximalaya.ting.kid.util.taskdispatcher;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures the app launch: start() at the first app hook, end() at each milestone logs the time
 * since then.
 */
public class LaunchTimer {

    public static final LaunchTimer INSTANCE = new LaunchTimer();

    private static final String TAG = "LaunchTimer";

    private long startTime;

    private LaunchTimer() {
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public void end(String msg) {
        long cost = SystemClock.uptimeMillis() - startTime;
        Log.i(TAG, msg + " cost " + cost + "ms");
    }
}
