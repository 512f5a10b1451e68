package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.firework.h.FireworkEnvironment;

import org.json.JSONObject;

import java.util.List;

/**
 * Everything the sync sends: plans, locations and biz limits, with the global limits (limitCount
 * shows a day, intervalMilliseconds apart) and the repeat interval for the same ad resource or
 * landing page (resourceIntervals). The show counters are kept locally.
 */
public class FireworkData {

    private static boolean sChanged;
    private static long sResAndDestPageIntervals;

    public List<Plan> plans;
    public List<Location> locations;
    public List<BizLimit> bizLimits;
    public int limitCount;
    public long intervalMilliseconds;
    public long resourceIntervals;
    private int showCount;
    private long lastPopupTime;
    private long todayInitTime;

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        sChanged = changed;
    }

    public static long getResAndDestPageIntervals() {
        return sResAndDestPageIntervals;
    }

    /**
     * True when the earlier show of the same resource or landing page is older than the repeat
     * interval, so it no longer blocks.
     */
    public static boolean inResAndDestPageLimit(long now, AdShowInfo showInfo) {
        return now - showInfo.showTime > sResAndDestPageIntervals;
    }

    /**
     * Reads a sync answer {"ret":0,"data":{...}}. Null when ret is not 0 or there is no data.
     */
    public static FireworkData parseData(String body, FireworkEnvironment environment) throws Exception {
        FireworkData data = parseEventFireworkData(body);
        if (data != null && environment != null && environment.isDebug()) {
            com.ximalaya.ting.android.firework.log.FireworkLog.log("sync data:" + body);
        }
        return data;
    }

    /**
     * Reads an event answer, which has the sync form. Null on any error.
     */
    public static FireworkData parseEventFireworkData(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("ret", -1) != 0) {
                return null;
            }
            String content = json.optString("data");
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            FireworkData data = new Gson().fromJson(content, FireworkData.class);
            if (data == null) {
                return null;
            }
            sResAndDestPageIntervals = data.resourceIntervals;
            if (data.plans != null) {
                for (Plan plan : data.plans) {
                    for (Firework firework : plan.getFireworks()) {
                        firework.compatibility();
                    }
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts a new day's global count when the stored one is from an earlier day.
     */
    public void initDayShowCount() {
        sResAndDestPageIntervals = resourceIntervals;
        long now = Days.now();
        if (!Days.isSameDay(todayInitTime, now)) {
            todayInitTime = now;
            showCount = 0;
            sChanged = true;
        }
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        sChanged = true;
    }

    public long getLastPopupTime() {
        return lastPopupTime;
    }

    public void setLastPopupTime(long lastPopupTime) {
        this.lastPopupTime = lastPopupTime;
        sChanged = true;
    }

    public long getIntervalMilliseconds() {
        return intervalMilliseconds;
    }

    public void setIntervalMilliseconds(long intervalMilliseconds) {
        this.intervalMilliseconds = intervalMilliseconds;
        sChanged = true;
    }

    /**
     * The global interval since the last popup has passed.
     */
    public boolean inTimeLimit(long now) {
        return now - lastPopupTime >= intervalMilliseconds;
    }

    /**
     * Under today's global count and past the global interval.
     */
    public boolean inLimit(long now) {
        if (!Days.isSameDay(todayInitTime, now)) {
            todayInitTime = now;
            showCount = 0;
            sChanged = true;
        }
        return Days.inLimit(now, limitCount, showCount, intervalMilliseconds, lastPopupTime);
    }

    /**
     * The native dialogs the server knows, with their switches.
     */
    public static class WrapNativeDialog {
        public List<NativeDialog> natives;

        /**
         * Reads {"ret":0,"data":{"natives":[...]}}; null when ret is not 0 or on any error.
         */
        public static WrapNativeDialog parse(String body, FireworkEnvironment environment) {
            try {
                JSONObject json = new JSONObject(body);
                if (json.optInt("ret", -1) != 0) {
                    return null;
                }
                String content = json.optString("data");
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                if (environment.isDebug()) {
                    com.ximalaya.ting.android.firework.log.FireworkLog.log("native dialogs:" + content);
                }
                return new Gson().fromJson(content, WrapNativeDialog.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
