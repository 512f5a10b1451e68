/*
 * Guards that throw NullPointerException, IllegalArgumentException or IllegalStateException
 * instead of returning a result, so callers use them as preconditions before acting.
 */
package com.ximalaya.ting.kid.baseutils;

import android.os.Looper;
import android.text.TextUtils;

/**
 * Argument and thread checks. Each failing check throws at once.
 */
public class Checks {

    /**
     * A null array and any null element both throw, while zero arguments pass.
     */
    public static void checkNotNull(Object... objects) {
        if (objects == null) {
            throw new NullPointerException();
        }
        for (Object o : objects) {
            if (o == null) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * Null and empty strings both fail through TextUtils.isEmpty, while zero arguments pass.
     */
    public static void checkNotEmpty(String... strings) {
        if (strings == null) {
            throw new IllegalArgumentException();
        }
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                throw new IllegalArgumentException("empty string!");
            }
        }
    }

    /**
     * Zero passes; only values below zero throw.
     */
    public static void checkNotNegative(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative value: " + value);
        }
    }

    public static void checkMainThread() {
        // A thread with no Looper gets null here, so it fails too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread!");
        }
    }
}
