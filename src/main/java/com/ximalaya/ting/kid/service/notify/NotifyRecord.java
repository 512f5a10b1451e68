/*
 * Keeps, in a private preferences file, the state NotifyService uses to pace recommendations: the
 * last app-open time, the last send time and a comma-separated list of message ids already sent.
 * One instance exists per process. Opening the app resets the send time to -1, which makes
 * checkTask restart its delay sequence from the first entry.
 */
package com.ximalaya.ting.kid.service.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.util.TestRecordStore;

import java.util.Arrays;

public class NotifyRecord {

    private static final NotifyRecord instance = new NotifyRecord();
    private SharedPreferences prefs = AppContext.getContext()
            .getSharedPreferences("notificationRecord.config", Context.MODE_PRIVATE);

    private NotifyRecord() {

    }

    public static NotifyRecord getInstance() {
        return instance;
    }


    /**
     * Ids are stored as "a,b,c,"; split drops the trailing empty part, and an empty record yields
     * one empty string. A duplicate id is ignored. Once more than 15 ids are stored, only the ten
     * that sort last are kept before the new id is appended, so 16 stored ids plus one new id
     * leave 11.
     */
    public void recordUsedId(String id) {
        String record = prefs.getString("usedNotifyIds", "");
        String recordArr[] = record.split(",");
        Arrays.sort(recordArr);
        if (Arrays.binarySearch(recordArr, id) >= 0) {
            return;
        }
        int limit = 15;
        if (recordArr.length > limit) {
            StringBuilder builder = new StringBuilder();
            for (int i = recordArr.length - 10; i < recordArr.length; i++) {
                builder.append(recordArr[i]);
                builder.append(",");
            }
            record = builder.toString();
        }
        record += id;
        record += ",";
        prefs.edit().putString("usedNotifyIds", record).apply();
    }

    public long getAppLastOpenTime() {
        // Returns 0 when no open time was ever stored; checkTask measures its delay hours from
        // this value.
        return prefs.getLong("appLastOpenTime", 0);
    }

    public long getLastNotifySendTime() {
        // Returns -1 when nothing is stored or after an app open; checkTask treats that as no send
        // since the app was opened.
        return prefs.getLong("lastNotifySendTime", -1);
    }

    public String[] getUsedNotifyIds() {
        String record = prefs.getString("usedNotifyIds", "");
        return record.split(",");
    }

    public void updateAppOpenTime() {
        // A positive time from TestRecordStore replaces the real clock. The send time is reset
        // only when that time differs from the stored one, and the stored value is read here
        // before apply() writes the new one.
        if (TestRecordStore.getInstance().getLastOpenTime() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("appLastOpenTime", TestRecordStore.getInstance().getLastOpenTime());
            if (getAppLastOpenTime() != TestRecordStore.getInstance().getLastOpenTime()) {
                editor.putLong("lastNotifySendTime", -1);
            }
            editor.apply();
            JaltalorLog.debug("updateAppOpenTime test mode", TestRecordStore.getInstance().getLastOpenTime());
            return;
        }
        prefs.edit()
                .putLong("appLastOpenTime", System.currentTimeMillis())
                .putLong("lastNotifySendTime", -1)
                .apply();
    }

    public void updateLastNotifySendTime() {
        prefs.edit().putLong("lastNotifySendTime", System.currentTimeMillis()).apply();
    }
}
