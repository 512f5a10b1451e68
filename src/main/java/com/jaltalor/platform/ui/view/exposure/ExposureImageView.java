/*
 * Image view that reports exposure only when enableExposure is set to true in its XML attributes.
 * It then forwards window attach and detach, aggregated visibility and window focus changes to an
 * ExposureTracker. Without that attribute, including when the view is created in code with null
 * attrs, no tracker exists and each forwarding method does nothing.
 */
package com.jaltalor.platform.ui.view.exposure;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.jaltalor.platform.utils.exposure.ExposureTracker;

public class ExposureImageView extends AppCompatImageView implements ExposureListener {

    /**
     * This is read once in the constructor and defaults to false. Changing it later has no effect,
     * because the tracker is created only in the constructor.
     */
    private boolean enableExposure;
    private ExposureTracker exposureHelper;

    public ExposureImageView(Context context) {
        this(context, null);
    }

    public ExposureImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ExposureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(attrs!=null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExposureView);
            enableExposure = ta.getBoolean(R.styleable.ExposureView_enableExposure, false);
            // The TypedArray is recycled straight after the single boolean is read.
            ta.recycle();
        }
        // The tracker is created only on opt-in, which is why every method below null-checks
        // exposureHelper.
        if(enableExposure){
            exposureHelper = new ExposureTracker(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(exposureHelper!=null){
            // Tracking starts after the image view's own attach handling.
            exposureHelper.attachTracking();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(exposureHelper!=null){
            exposureHelper.detachTracking();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if(exposureHelper!=null){
            exposureHelper.setVisible(isVisible);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(exposureHelper!=null){
            exposureHelper.setWindowFocused(hasWindowFocus);
        }
    }

    @Override
    public void setExposureCallback(ExposureListener.ExposureCallback callback) {
        // If exposure is not enabled, the callback is dropped and will never be called.
        if(exposureHelper!=null){
            exposureHelper.setExposureCallback(callback);
        }
    }
}
