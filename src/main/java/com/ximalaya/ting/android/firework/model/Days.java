package com.ximalaya.ting.android.firework.model;

import com.ximalaya.ting.android.timeutil.ServerTime;

import java.util.Calendar;

/**
 * Day arithmetic for the daily show counters.
 */
final class Days {

    private Days() {
    }

    static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    static long now() {
        return ServerTime.getServerTimeMillis();
    }

    /**
     * Under the limit: limitCount 0 or less means unlimited, and at least interval has passed
     * since the last show.
     */
    static boolean inLimit(long now, int limitCount, int showCount, long interval, long lastShowTime) {
        if (limitCount > 0 && showCount >= limitCount) {
            return false;
        }
        return now - lastShowTime >= interval;
    }
}
