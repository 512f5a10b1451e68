/*
 * Holds two mutable records for popup frequency control. GlobalControl keeps the global limits
 * with today's count. Each of its setters, and each day rollover, raises the change flag, which
 * only setChange clears, so whoever saves the row can check isChange and reset it. Its daily gate
 * uses Days: initDayCount zeroes a count from an earlier day, then Days.inLimit decides.
 * FireworkControl records, per plan and firework, whether it has shown and where it led.
 */
package com.ximalaya.ting.android.firework.model;

/**
 * Frequency records kept in firework.db: the global counters and the per firework show record.
 */
public class FireworkFqControl {

    /**
     * The global counters, one row tagged global_tag.
     */
    public static class GlobalControl {
        /**
         * There is no setter, so every instance carries the same key, global_tag.
         */
        private String tag = "global_tag";
        private long intervalMilliseconds;
        private long lastPopupTime;
        private int limitCount;
        private long resourceIntervals;
        private long todayInitTime;
        private int showCount;
        private boolean change;

        /**
         * Leaves todayInitTime at 0, a day in 1970, so the first initDayCount or beIntercepted
         * call resets showCount to 0 and stamps the current server time.
         */
        public GlobalControl() {
        }

        public GlobalControl(long intervalMilliseconds, long lastPopupTime, int limitCount, long resourceIntervals, int showCount) {
            this.intervalMilliseconds = intervalMilliseconds;
            this.lastPopupTime = lastPopupTime;
            this.limitCount = limitCount;
            this.resourceIntervals = resourceIntervals;
            this.showCount = showCount;
            // Stamped with the server's now, so the given showCount counts as today's and survives
            // initDayCount until the day changes; change stays false.
            this.todayInitTime = Days.now();
        }

        public String getTag() {
            return tag;
        }

        public long getIntervalMilliseconds() {
            return intervalMilliseconds;
        }

        public void setIntervalMilliseconds(long intervalMilliseconds) {
            this.intervalMilliseconds = intervalMilliseconds;
            change = true;
        }

        public long getLastPopupTime() {
            return lastPopupTime;
        }

        public void setLastPopupTime(long lastPopupTime) {
            this.lastPopupTime = lastPopupTime;
            change = true;
        }

        public int getLimitCount() {
            return limitCount;
        }

        public void setLimitCount(int limitCount) {
            this.limitCount = limitCount;
            change = true;
        }

        public long getResourceIntervals() {
            return resourceIntervals;
        }

        public void setResourceIntervals(long resourceIntervals) {
            this.resourceIntervals = resourceIntervals;
            change = true;
        }

        public long getTodayInitTime() {
            return todayInitTime;
        }

        public void setTodayInitTime(long todayInitTime) {
            this.todayInitTime = todayInitTime;
            change = true;
        }

        public int getShowCount() {
            return showCount;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
            change = true;
        }

        public boolean isChange() {
            return change;
        }

        public void setChange(boolean change) {
            this.change = change;
        }

        /**
         * Starts a new day's count when the stored one is from an earlier day.
         */
        public void initDayCount() {
            long now = Days.now();
            // isSameDay compares year and day of year in the device's default time zone, so the
            // count restarts at local midnight of server time.
            if (!Days.isSameDay(todayInitTime, now)) {
                todayInitTime = now;
                showCount = 0;
                change = true;
            }
        }

        /**
         * True when today's count is used up or the interval since the last popup has not passed.
         */
        public boolean beIntercepted(long now) {
            // The rollover runs first so that a count from an earlier day cannot block. With
            // limitCount 3 and showCount 3 today this gives true whatever the interval. With
            // limitCount 0, interval 60000 and lastPopupTime now minus 10000, it also gives true,
            // since only 10000 ms have passed.
            initDayCount();
            return !Days.inLimit(now, limitCount, showCount, intervalMilliseconds, lastPopupTime);
        }
    }

    /**
     * Whether one firework of a plan has shown, and where it led.
     */
    public static class FireworkControl {
        /**
         * Fixed at construction; with fireworkId it names the firework this record belongs to.
         */
        final int planId;
        final int fireworkId;
        private boolean hasShow;
        private long lastShowTime;
        private String destUrl;
        private String resMd5;

        public FireworkControl(int planId, int fireworkId) {
            this.planId = planId;
            this.fireworkId = fireworkId;
        }



        public boolean isHasShow() {
            return hasShow;
        }

        /**
         * Unlike GlobalControl, these setters raise no change flag, so changes here do not show in
         * any isChange.
         */
        public void setHasShow(boolean hasShow) {
            this.hasShow = hasShow;
        }


        public void setLastShowTime(long lastShowTime) {
            this.lastShowTime = lastShowTime;
        }


        public void setDestUrl(String destUrl) {
            this.destUrl = destUrl;
        }


        public void setResMd5(String resMd5) {
            this.resMd5 = resMd5;
        }
    }
}
