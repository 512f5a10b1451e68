/*
 * Throttles clicks app-wide through one shared timestamp: isClickAllowed returns true and records
 * the time, unless less than 500 ms have passed since the last allowed click.
 */
package com.velvalix.frame.diandu.utils;

import android.os.SystemClock;

/**
 * 防连点：两次点击间隔不足 500ms 时后一次无效
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move lastClickTime, so steady taps every 300 ms pass at 0, 600 and
        // 1200 ms.
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
