/* Stand-in for the framework's analytics: events are only written to the log, nothing is sent. */
package com.velvalix.frame.analytics.tracking;

import android.util.Log;

public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void onEvent(String eventId, String value) {
        Log.d(TAG, eventId + " " + value);
    }
}
