/*
 * Makes a ConstraintLayout report exposure by passing window attach and detach, aggregated
 * visibility and window focus changes to an ExposureTracker. The tracker is created with each
 * instance, so every callback below can use it without a null check.
 */
package com.jaltalor.platform.ui.view.exposure;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.jaltalor.platform.utils.exposure.ExposureTracker;

public class ExposureConstraintLayout extends ConstraintLayout implements ExposureListener {

    /**
     * The tracker holds all exposure state; the layout itself keeps none.
     */
    private ExposureTracker exposureHelper = new ExposureTracker(this);

    public ExposureConstraintLayout(Context context) {
        this(context, null);
    }

    public ExposureConstraintLayout(Context context, AttributeSet attrs) {
        // The two shorter constructors chain down with null attrs and a default style attribute of
        // 0.
        this(context, attrs,0);
    }

    public ExposureConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each override runs the ConstraintLayout behaviour first, then informs the tracker.
        exposureHelper.attachTracking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        exposureHelper.detachTracking();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        exposureHelper.setVisible(isVisible);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        exposureHelper.setWindowFocused(hasWindowFocus);
    }

    @Override
    public void setExposureCallback(ExposureListener.ExposureCallback callback) {
        // The callback is handed to the tracker rather than kept here.
        exposureHelper.setExposureCallback(callback);
    }
}
