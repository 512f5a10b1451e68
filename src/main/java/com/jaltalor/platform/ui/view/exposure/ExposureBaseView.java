/*
 * Abstract BaseView that forwards window attachment, aggregated visibility and window focus
 * changes to an ExposureTracker, which decides when the view counts as exposed. The tracker is
 * created in findViews rather than in a field initializer, so it stays null until the BaseView
 * setup has called findViews.
 */
package com.jaltalor.platform.ui.view.exposure;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.jaltalor.platform.utils.exposure.ExposureTracker;

public abstract class ExposureBaseView extends BaseView implements ExposureListener{
    private ExposureTracker exposureHelper;

    public ExposureBaseView(Context context) {
        super(context);
    }

    public ExposureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews() {
        // A subclass that overrides findViews must call super.findViews(); otherwise
        // exposureHelper stays null and the lifecycle callbacks below fail.
        exposureHelper = new ExposureTracker(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tracking starts only after the platform attach work in super is done.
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
        // The aggregated value accounts for the visibility of ancestors as well as this view.
        exposureHelper.setVisible(isVisible);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        exposureHelper.setWindowFocused(hasWindowFocus);
    }

    @Override
    public void setExposureCallback(ExposureListener.ExposureCallback callback) {
        // The callback is held by the tracker, not by the view.
        exposureHelper.setExposureCallback(callback);
    }
}
