/*
 * Stores a test-supplied last app-open time in private SharedPreferences and notifies NotifyRecord
 * after each save.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltalor.platform.utils.AppContext;
import com.ximalaya.ting.kid.service.notify.NotifyRecord;

import java.text.SimpleDateFormat;

public class TestRecordStore {
    private static final TestRecordStore INSTANCE = new TestRecordStore();

    private SharedPreferences prefs;

    public static TestRecordStore getInstance() {
        return INSTANCE;
    }

    private TestRecordStore() {
        // Runs on the first use of the class because INSTANCE is built eagerly, so AppContext must
        // already hold a context at that point.
        prefs = AppContext.getContext().getSharedPreferences("testRecord.config", Context.MODE_PRIVATE);
    }

    public long getLastOpenTime() {
        return prefs.getLong("appLastOpenTime", 0);
    }

    public void saveLastOpenTime(String value) {
        long time;
        try {
            // Parses the yyyyMMdd_HHmmss form in the default time zone. Null or unparsable input
            // stores 0, which is also what getLastOpenTime returns when nothing was saved.
            time = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(value).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        prefs.edit().putLong("appLastOpenTime", time).apply();
        NotifyRecord.getInstance().updateAppOpenTime();
    }
}
