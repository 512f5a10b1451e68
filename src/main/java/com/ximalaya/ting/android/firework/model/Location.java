package com.ximalaya.ting.android.firework.model;

import java.util.List;

/**
 * A place popups can show: a page key, or an event id for event locations. planIds lists its
 * plans in order; limitCount and intervalMilliSeconds bound the shows per day at this place.
 */
public class Location {

    private static boolean sChanged;

    public int locationId;
    public String value;
    /**
     * 1 page, 2 event.
     */
    public int type;
    public List<Integer> planIds;
    public int limitCount;
    public long intervalMilliSeconds;
    public boolean ignoreGlobalFrequence;
    private int showCount;
    private long lastShowTime;
    private long todayInitTime;

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        sChanged = changed;
    }

    /**
     * Starts a new day's count for every location whose count is from an earlier day.
     */
    public static void initDayShowCount(List<Location> locations) {
        long now = Days.now();
        for (Location location : locations) {
            if (!Days.isSameDay(location.todayInitTime, now)) {
                location.todayInitTime = now;
                location.showCount = 0;
                sChanged = true;
            }
        }
    }

    public int getLocationId() {
        return locationId;
    }

    public long getIntervalMilliSeconds() {
        return intervalMilliSeconds;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        sChanged = true;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
        sChanged = true;
    }

    public boolean isIgnoreGlobalFrequence() {
        return ignoreGlobalFrequence;
    }

    public boolean isPageLocation() {
        return type != 2;
    }

    public boolean inLimit(long now) {
        if (!Days.isSameDay(todayInitTime, now)) {
            todayInitTime = now;
            showCount = 0;
            sChanged = true;
        }
        return Days.inLimit(now, limitCount, showCount, intervalMilliSeconds, lastShowTime);
    }

    /**
     * Takes the server fields of other and keeps the local counters.
     */
    public void update(Location other) {
        locationId = other.locationId;
        type = other.type;
        planIds = other.planIds;
        limitCount = other.limitCount;
        intervalMilliSeconds = other.intervalMilliSeconds;
        ignoreGlobalFrequence = other.ignoreGlobalFrequence;
        sChanged = true;
    }
}
