/* Stand-in for the framework's analytics: events are only written to the log, nothing is sent. */
package com.velvalix.frame.analytics.tracker;

import android.util.Log;

public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void onEvent(String eventId, String value1, String value2, String value3) {
        Log.d(TAG, eventId + " " + value1 + " " + value2 + " " + value3);
    }
}
