/*
 * A Lottie animation view that sizes itself to a fixed aspect ratio, 16:9 by default, rather than
 * to its content. XML attributes set the ratio, a square mode, whether height or width drives the
 * size, and whether custom measuring runs at all. onMeasure derives the other side from the
 * driving one. Two optional callbacks report the measured pixel size in height-driven mode and
 * report animation load failures.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ximalaya.ting.kid.R;

public class RateLottieAnimationView extends LottieAnimationView {
    private boolean isSquare = false;
    private boolean matchHeight = false;
    private boolean customMeasure = true;//是否对View进行测量，用于取消不必要的onMeasure计算

    /**
     * The width:height ratio is used only when isSquare is false.
     */
    private int ratioWidth = 0x10;
    private int ratioHeight = 0x9;

    private OnMeasureCallback measureCallback;
    private Runnable failureCallback;

    public RateLottieAnimationView(Context context) {
        super(context);
        this.initFlags(context, null);
    }

    public RateLottieAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initFlags(context, attributeSet);
    }

    public RateLottieAnimationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initFlags(context, attributeSet);
    }

    private void initFlags(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.JaltalorRateImageView);

            // Each value is read by index from the shared JaltalorRateImageView styleable and
            // keeps the current field value when the attribute is not set.
            this.ratioWidth = typedArray.getInt(4, this.ratioWidth);
            this.ratioHeight = typedArray.getInt(0, this.ratioHeight);
            this.isSquare = typedArray.getBoolean(2, this.isSquare);
            this.customMeasure = typedArray.getBoolean(1, this.customMeasure);
            this.matchHeight = typedArray.getBoolean(3, this.matchHeight);

            typedArray.recycle();
        }
    }

    @Override
    protected void onLottieFailure(Throwable exception) {
        // The failure is logged as a warning, then the optional callback runs.
        Log.w("RateLottieAnimationView", "onLottieFailureCallback", exception);
        if (failureCallback != null) failureCallback.run();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With customMeasure off, the superclass measures normally and none of the ratio logic
        // applies.
        if (!this.customMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int maxWidth, selfWidth, selfHeight;
            int makeMeasureSpec;
            if (this.matchHeight) {
                // Height-driven: the height spec size is capped at getMaxHeight when a positive
                // maximum is set, and the width follows from the ratio.
                selfHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                if (this.getMaxHeight() > 0) {
                    makeMeasureSpec = Math.min(this.getMaxHeight(), selfHeight);
                } else {
                    makeMeasureSpec = selfHeight;
                }
                selfHeight = MeasureSpec.makeMeasureSpec(makeMeasureSpec, MeasureSpec.EXACTLY);
                if (this.isSquare) {
                    super.onMeasure(selfHeight, selfHeight);
                    this.setMeasuredDimension(selfHeight, selfHeight);//Must call measured function
                } else {
                    // Worked example: a height of 90px at 16:9 gives a width of 16*90/9 = 160px.
                    // Integer division truncates, so a height of 100px gives 177px.
                    selfWidth = this.ratioWidth * makeMeasureSpec / this.ratioHeight;
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(selfWidth, View.MeasureSpec.EXACTLY);
                    // The superclass is measured with both exact specs before the final dimensions
                    // are set.
                    super.onMeasure(widthSpec, selfHeight);
                    this.setMeasuredDimension(widthSpec, selfHeight);//Must call measured function
                    if (this.measureCallback != null) {
                        // Reports plain pixel sizes; this is the only branch that invokes the
                        // measure callback.
                        measureCallback.onMeasureSize(selfWidth, makeMeasureSpec);
                    }
                }
            } else {
                // Width-driven: the width is the width spec size taken as exact whatever the spec
                // mode, and the superclass onMeasure is not called in this branch.
                maxWidth = MeasureSpec.getSize(widthMeasureSpec);
                makeMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);

                if (this.isSquare) {
                    this.setMeasuredDimension(makeMeasureSpec, makeMeasureSpec);//Must call measured function
                } else {
                    // Worked example: a width of 320px at 16:9 gives a height of 320*9/16 = 180px.
                    selfWidth = maxWidth * this.ratioHeight / this.ratioWidth;
                    selfHeight = MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY);
                    this.setMeasuredDimension(makeMeasureSpec, selfHeight);//Must call measured function
                }
            }

        }
    }

    /**
     * Only consulted in the height-driven, non-square measure path.
     */
    public void setOnMeasureCallback(OnMeasureCallback measureCallback) {
        this.measureCallback = measureCallback;
    }

    /**
     * Runs after the failure is logged; passing null removes it.
     */
    public void setFailureCallback(Runnable failureCallback) {
        this.failureCallback = failureCallback;
    }

    public interface OnMeasureCallback {
        void onMeasureSize(int width, int height);
    }
}
