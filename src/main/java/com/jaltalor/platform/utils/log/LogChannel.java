package com.jaltalor.platform.utils.log;

import android.util.Log;

/**
 * Writes a log line to Logcat at the priority named by its level ("VERBOSE", "DEBUG", "INFO",
 * "WARN" or "ERROR"; anything else is written at DEBUG).
 */
public class LogChannel {

    private LogChannel() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void log(String level, String tag, String msg) {
        Log.println(priorityOf(level), tag, msg);
    }

    private static int priorityOf(String level) {
        if ("VERBOSE".equals(level)) {
            return Log.VERBOSE;
        } else if ("INFO".equals(level)) {
            return Log.INFO;
        } else if ("WARN".equals(level)) {
            return Log.WARN;
        } else if ("ERROR".equals(level)) {
            return Log.ERROR;
        }
        return Log.DEBUG;
    }

    public static class Builder {

        public LogChannel build() {
            return new LogChannel();
        }
    }
}
