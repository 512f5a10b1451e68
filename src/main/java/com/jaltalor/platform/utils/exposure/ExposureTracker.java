/*
 * Measures how long a view stays on screen and reports exposures that outlast a time limit.
 * attachTracking registers the tracker as a pre-draw listener. On each frame onPreDraw checks
 * whether the visible part of the view covers exposureRatio of both its height and its width. It
 * starts a timer when the view qualifies and ends the timer when it does not. The attached,
 * window-focus and visibility flags gate the start, and changing them or detaching ends the run.
 * When a run exceeds timeLimitMs, stopExposure passes the duration to the callback.
 */
package com.jaltalor.platform.utils.exposure;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jaltalor.platform.utils.JaltalorLog;

public class ExposureTracker implements ViewTreeObserver.OnPreDrawListener {

    private static final String TAG = ExposureTracker.class.getSimpleName();

    private boolean attached = false;
    /**
     * Focus and visibility start out true, so attaching and one qualifying frame are enough to
     * start timing.
     */
    private boolean windowFocused = true;
    private boolean visible = true;
    /**
     * True while a timed run is in progress; exposureStartTime is meaningful only while this is
     * set.
     */
    private boolean exposing = false;
    /**
     * Result of the latest coverage check. stopExposure keeps a running timer while this and every
     * gating flag hold.
     */
    private boolean exposed = false;
    private long exposureStartTime = 0L;

    /**
     * Share of height and width that must be visible. A value outside (0, 1] makes onPreDraw skip
     * the check and leave the state as it was.
     */
    private float exposureRatio = 1.0f;
    /**
     * A run must last strictly longer than this many milliseconds to be reported; zero or less
     * turns reporting off.
     */
    private int timeLimitMs = 2000;
    private ExposureListener.ExposureCallback exposureCallback;

    private Rect visibleRect = new Rect();

    private View view;

    public ExposureTracker(View view) {
        this.view = view;
    }

    private void startExposure() {
        // Returning while a run is already going keeps the original start time across repeated
        // qualifying frames.
        if (!attached || !windowFocused || !visible || exposing) {
            return;
        }

        exposing = true;
        exposureStartTime = System.currentTimeMillis();

        JaltalorLog.debug(TAG, "startExposure: mStartExposureTime", exposureStartTime, view);
    }

    private void stopExposure() {
        // Every flag change calls this, so it returns early while the view is still fully eligible
        // and ends the run only once a condition has lapsed.
        if (exposed && attached && windowFocused && visible) {
            return;
        }

        if (!exposing) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        long exposureTime = currentTimeMillis - exposureStartTime;
        exposing = false;
        exposureStartTime = 0;

        JaltalorLog.debug(TAG, "stopExposure: mTimeLimit", timeLimitMs, "exposureTime", exposureTime, view);

        // Example: 2600 ms is above 2000, so the callback gets (2600+500)/1000 = 3 seconds.
        // Exactly 2000 ms is not reported.
        if (timeLimitMs > 0 && exposureTime > timeLimitMs) {
            JaltalorLog.debug(TAG, "stopExposure: exposure success", view);

            // Milliseconds rounded to the nearest second.
            long exposureSeconds = (exposureTime + 500) / 1000;

            if (exposureCallback != null) {
                exposureCallback.onExposed(view, exposureSeconds);
            }
        }
    }

    public void attachTracking() {
        JaltalorLog.debug(TAG, "onAttachedToWindow: ", view);
        attached = true;
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void detachTracking() {
        JaltalorLog.debug(TAG, "onDetachedFormWindow: ", view);
        attached = false;
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        stopExposure();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        stopExposure();
    }

    public void setWindowFocused(boolean windowFocused) {
        JaltalorLog.debug(TAG, "onWindowFocusChanged: ", windowFocused, view);

        this.windowFocused = windowFocused;
        stopExposure();
    }

    public void setExposureCallback(ExposureListener.ExposureCallback exposureCallback) {
        this.exposureCallback = exposureCallback;
    }

    @Override
    public boolean onPreDraw() {
        // No visible rect or a hidden ancestor means nothing is visible. exposed is cleared first
        // so stopExposure does not return early.
        if (!(view.getLocalVisibleRect(visibleRect) && view.isShown())) {
            exposed = false;
            stopExposure();
            return true;
        }

        if (exposureRatio <= 0 || exposureRatio > 1) {
            return true;
        }

        // Example: with ratio 1.0 and a height of 200, all 200 pixels of height must be visible,
        // and the same rule applies to width.
        if (Math.abs(visibleRect.bottom - visibleRect.top) >= view.getHeight() * exposureRatio &&
                Math.abs(visibleRect.right - visibleRect.left) >= view.getWidth() * exposureRatio) {
            exposed = true;
        } else {
            exposed = false;
        }

        if (exposed) {
            startExposure();
        } else {
            stopExposure();
        }

        return true;
    }
}
