package com.zalrovo.util;

/**
 * Time helpers for the stores.
 */
public class TimeUtils {

    /**
     * The latest time a millisecond timestamp can hold; used when an expiry overflows.
     */
    public static long getMaxTime() {
        return Long.MAX_VALUE;
    }
}
