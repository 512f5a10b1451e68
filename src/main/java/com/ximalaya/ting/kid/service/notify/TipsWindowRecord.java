/*
 * Stores dialog history per scene in a private preferences file. It keeps a comma-separated list
 * of show timestamps, a next allowed show time, and one next-VIP time shared by all scenes.
 * Callers record shows, count those in the last 24 hours and compare next times against the clock.
 * Keys are built by prefixing the scene string to a fixed suffix.
 */
package com.ximalaya.ting.kid.service.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DensityUtils;

import java.util.concurrent.TimeUnit;

public class TipsWindowRecord {

    private SharedPreferences prefs = AppContext.getContext()
            .getSharedPreferences("tipsWindowRecord.config", Context.MODE_PRIVATE);

    /**
     * The list grows by appending now; once it exceeds 15 entries, only the ten newest are kept,
     * so the 16th show trims it to ten. The trailing comma the loop adds is removed, so the stored
     * form stays "t1,t2,...".
     */
    public void recordDialogShow(String scene, long now) {
        String key = scene + "DialogShowTimes";
        String record = prefs.getString(key, null);
        if (record == null) {
            record = String.valueOf(now);
        } else {
            record += "," + now;
        }
        final int max = 15;
        String[] recordArr = record.split(",");
        if (recordArr.length > max) {
            StringBuilder builder = new StringBuilder();
            for (int i = recordArr.length - 10; i < recordArr.length; i++) {
                builder.append(recordArr[i]);
                builder.append(",");
            }
            builder.setLength(builder.length() - 1);
            record = builder.toString();
        }
        prefs.edit().putString(key, record).apply();
    }

    public void resetVipTime() {
        // Storing 0 makes isVipTimeReached return true again.
        prefs.edit().putLong("nextVipTime", 0).apply();
    }

    public boolean isNextShowTimeReached(String scene) {
        // With nothing stored, the default 0 has already passed, so a new scene may show at once;
        // isVipTimeReached behaves the same way.
        long nextShowTime = prefs.getLong(scene + "NextShowTime", 0);
        return System.currentTimeMillis() > nextShowTime;
    }

    public boolean isVipTimeReached() {
        long nextVip = prefs.getLong("nextVipTime", 0);
        return System.currentTimeMillis() > nextVip;
    }

    public int getDialogShowCount(String scene) {
        String key = scene + "DialogShowTimes";
        String record = prefs.getString(key, null);
        if (record == null) {
            return 0;
        }
        String[] recordArr = record.split(",");
        // Counts entries strictly newer than 24 hours ago; recordDialogShow keeps at most 15, so
        // the count never exceeds that.
        long time = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
        int count = 0;
        for (String s1: recordArr) {
            if (DensityUtils.parseLong(s1) > time) {
                count++;
            }
        }
        return count;
    }

    public void setNextShowTime(String scene, long nextTime) {
        prefs.edit().putLong(scene + "NextShowTime", nextTime).apply();
    }

    public void setNextVipTime(long vipTime) {
        prefs.edit().putLong("nextVipTime", vipTime).apply();
    }
}
