/*
 * Process-wide singleton that collects recent interaction data. It records screen positions of
 * clicked and exposed views, touch press and release indexes, and press-to-release durations, each
 * in a BoundedQueue built with a bound of 5. It also keeps running counts of clicks, exposures and
 * touch-ups.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import com.ximalaya.ting.android.xmtrace.util.BoundedQueue;

/**
 * 记录最近的点击、曝光位置与触摸索引、时长
 */
public class ViewTrace {
    private BoundedQueue<String> clickPositions, exposePositions;
    private BoundedQueue<Integer> pressIndexes, releaseIndexes;
    private BoundedQueue<Long> durations;

    private long viewCount, impressionCount, eventCount, touchStartTime;

    private ViewTrace() {
        viewCount = 0;
        impressionCount = 0;
        eventCount = 0;

        clickPositions = new BoundedQueue<>(5);
        exposePositions = new BoundedQueue<>(5);

        pressIndexes = new BoundedQueue<>(5);
        releaseIndexes = new BoundedQueue<>(5);
        durations = new BoundedQueue<>(5);
    }

    private static class ViewTraceHolder {
        public static ViewTrace instance = new ViewTrace();
    }

    public static ViewTrace getInstance() {
        return ViewTraceHolder.instance;
    }

    /**
     * Returns the on-screen coordinates as "x,y", for example "120,640", or an empty string for a
     * null view.
     */
    private static String positionOf(View view) {
        if (view == null) {
            return "";
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "," + location[1];
    }

    public synchronized void onClick(View child) {
        ++viewCount;
        String pos = positionOf(child);
        clickPositions.add(pos);
    }

    public void onExpose(View exposeView) {
        ++impressionCount;
        String pos = positionOf(exposeView);
        exposePositions.add(pos);
    }

    public synchronized void onTouchUp(View view, int index) {
        eventCount++;
        releaseIndexes.add(index);

        // Pairs with onTouchDown: a down at 1000 ms and an up at 1250 ms records 250. Because
        // touchStartTime is then reset to 0, an up without a new down records the full current
        // time in milliseconds.
        long duration = System.currentTimeMillis() - touchStartTime;
        durations.add(duration);
        touchStartTime = 0;
    }

    public synchronized void onTouchDown(View view, int index) {
        pressIndexes.add(index);
        touchStartTime = System.currentTimeMillis();
    }

}
