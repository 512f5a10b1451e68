/*
 * Shared gate that lets a click through only when more than intervalMillis (1000 ms) has passed
 * since the last click it let through. For example, clicks at 0 and 1001 ms pass, but one at 1000
 * ms does not. Because filterSameView is fixed at false, only the time check applies.
 */
package com.jaltalor.platform.utils;

import android.view.View;

public class ClickFilter {
    private long lastPassTime = 0L;
    private static ClickFilter instance = new ClickFilter();
    public final int intervalMillis = 1000;
    private final boolean filterSameView = false;
    private int lastViewId = -1;

    public static ClickFilter getInstance() {
        return instance;
    }

    public final boolean allowClick(View v) {
        long now = System.currentTimeMillis();
        if (filterSameView && v != null && lastViewId != v.getId()) {
            lastViewId = v.getId();
            lastPassTime = now;
            return true;
        }
        if (now - lastPassTime > intervalMillis) {
            lastPassTime = now;
            return true;
        }
        return false;
    }
}
