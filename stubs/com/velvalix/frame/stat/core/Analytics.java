/* Stand-in for the framework's statistics: events are only written to the log, nothing is sent. */
package com.velvalix.frame.stat.core;

import android.util.Log;

public final class Analytics {

    private static final String TAG = "Stat";

    private Analytics() {
    }

    public static void logEvent(String eventId, String value) {
        Log.d(TAG, eventId + " " + value);
    }

    public static void logPageEvent(String eventId, String value1, String value2, String value3) {
        Log.d(TAG, eventId + " " + value1 + " " + value2 + " " + value3);
    }
}
