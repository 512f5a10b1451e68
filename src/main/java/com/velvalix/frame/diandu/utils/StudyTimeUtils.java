/*
 * Keeps a running total of study milliseconds as a long in the reading module's preferences file.
 */
package com.velvalix.frame.diandu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 累计学习时长(毫秒)
 */
public class StudyTimeUtils {

    private static final String PREFS_NAME = "diandu_prefs";
    private static final String KEY = "study_time";

    /**
     * The class lock stops two concurrent adds from reading the same old total and losing one
     * increment.
     */
    public static synchronized void addStudyTime(Context context, long millis) {
        // Zero or negative durations are ignored, so the total never decreases.
        if (millis <= 0) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(KEY, prefs.getLong(KEY, 0) + millis).apply();
    }
}
