/*
 * Base click listener that forwards to onThrottledClick only when a click passes a view or time
 * check. onClick is final, so subclasses cannot bypass the check.
 */
package com.jaltalor.platform.utils;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0L;
    public final int intervalMillis;
    private final boolean filterSameView;
    private int lastViewId = -1;

    public ThrottledClickListener() {
        intervalMillis = 1000;
        filterSameView = true;
    }

    public ThrottledClickListener(int intervalMillis, boolean filterSameView) {
        this.intervalMillis = intervalMillis;
        this.filterSameView = filterSameView;
    }

    protected abstract void onThrottledClick(View view);

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        int viewId = v.getId();
        // With filterSameView on, a click on a view whose id differs from the last one passes at
        // once and restarts the timer. For example, A then B 200 ms apart both fire, but A twice
        // within 1000 ms fires once.
        if (filterSameView && (lastViewId != viewId)) {
            lastViewId = viewId;
            lastClickTime = now;
            onThrottledClick(v);
            return;
        }
        // The gap must exceed intervalMillis, and it is measured from the last click that fired,
        // not from the last attempt.
        if ((now - lastClickTime) > intervalMillis) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }
}
