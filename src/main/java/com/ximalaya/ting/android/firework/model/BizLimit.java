/*
 * Tracks one business line's popup count and last show time against its configured limits. inLimit
 * resets the count when the day changes, then hands the check to Days.inLimit. The static sChanged
 * flag is set by every mutation of any instance. Callers read it with isChanged and clear it with
 * setChanged(false).
 */
package com.ximalaya.ting.android.firework.model;

import java.util.List;

/**
 * Per business line (bizId) limit on popups: at most limitCount a day, intervalMilliseconds apart.
 */
public class BizLimit {

    /**
     * Static, so it records a change in any BizLimit rather than in a particular one.
     */
    private static boolean sChanged;

    public long bizId;
    public int limitCount;
    public long intervalMilliseconds;
    private int showCount;
    private long lastShowTime;
    private long todayInitTime;

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        sChanged = changed;
    }

    public static void initDayShowCount(List<BizLimit> limits) {
        long now = Days.now();
        for (BizLimit limit : limits) {
            // Only entries whose init time falls on another day are reset; entries already
            // initialised today keep their count.
            if (!Days.isSameDay(limit.todayInitTime, now)) {
                limit.todayInitTime = now;
                limit.showCount = 0;
                sChanged = true;
            }
        }
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        sChanged = true;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
        sChanged = true;
    }

    public boolean inLimit(long now) {
        // The same day rollover as initDayShowCount, so a limit not yet initialised today is
        // tested with count 0.
        if (!Days.isSameDay(todayInitTime, now)) {
            todayInitTime = now;
            showCount = 0;
            sChanged = true;
        }
        return Days.inLimit(now, limitCount, showCount, intervalMilliseconds, lastShowTime);
    }

    /**
     * Copies only limitCount and the interval. bizId, showCount, lastShowTime and todayInitTime
     * stay as they are, so counting carries on across a config refresh.
     */
    public void update(BizLimit other) {
        limitCount = other.limitCount;
        intervalMilliseconds = other.intervalMilliseconds;
        sChanged = true;
    }
}
