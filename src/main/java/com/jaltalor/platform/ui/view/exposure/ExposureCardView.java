/*
 * Makes a CardView report exposure: window attach and detach, aggregated visibility and window
 * focus changes are each passed to an ExposureTracker after the CardView handles them. The tracker
 * is built in the field initializer, so it exists for every instance once construction finishes.
 */
package com.jaltalor.platform.ui.view.exposure;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.jaltalor.platform.utils.exposure.ExposureTracker;
import com.ximalaya.ting.kid.widget.cardview.CardView;

public class ExposureCardView extends  CardView implements ExposureListener {

    private ExposureTracker exposureHelper = new ExposureTracker(this);

    public ExposureCardView(Context context) {
        this(context, null);
    }

    public ExposureCardView(Context context, AttributeSet attrs) {
        // A null AttributeSet and a default style attribute of 0 are passed down the constructor
        // chain.
        this(context, attrs,0);
    }

    public ExposureCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each callback calls super first, then updates the tracker.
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
        // The callback is stored in the tracker, which decides when to call it.
        exposureHelper.setExposureCallback(callback);
    }
}
