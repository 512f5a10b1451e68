package com.velvalix.frame.diandu.utils;

import android.os.SystemClock;

/**
 * 计时器
 */
public class TimeUtils {

    /**
     * The Chronometer base that makes it show text ("MM:SS" or "H:MM:SS") now; unreadable text
     * counts as 0.
     */
    public static long getBase(String text) {
        long seconds = 0;
        if (text != null) {
            try {
                for (String part : text.trim().split(":")) {
                    seconds = seconds * 60 + Long.parseLong(part.trim());
                }
            } catch (NumberFormatException e) {
                seconds = 0;
            }
        }
        return SystemClock.elapsedRealtime() - seconds * 1000;
    }
}
