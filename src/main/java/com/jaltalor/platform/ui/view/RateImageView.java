/*
 * ImageView that sizes itself from one measured side and a width:height ratio. parseAttributes
 * reads the ratio, the square flag, the rate switch and the vertical flag from XML, and onMeasure
 * uses them. With rate off it measures normally. Otherwise it fixes either the height (vertical)
 * or the width, and derives the other side from it.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.jaltalor.platform.dynamicpage.R;

/**
 * 一个可自适应，也可自定义宽高比例的ImageView.
 */

public class RateImageView extends ClickEffectImageView {

    /**
     * 是否为正方形.
     */
    private boolean square = false;
    /**
     * 是否以高度为基准计算宽度.
     */
    private boolean vertical = false;
    /**
     * 是否使用宽高比.
     */
    private boolean rate = true;
    /**
     * 宽比例.
     */
    private int rateWidth = 16;
    /**
     * 高比例.
     */
    private int rateHeight = 9;

    /**
     * The code-only constructor keeps the defaults: ratio 16:9, rate on, width as the base.
     */
    public RateImageView(Context context) {
        super(context);
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.JaltalorRateImageView);

            rateWidth = a.getInt(R.styleable.JaltalorRateImageView_jaltalor_rivWidth, rateWidth);
            rateHeight = a.getInt(R.styleable.JaltalorRateImageView_jaltalor_rivHeight, rateHeight);
            square = a.getBoolean(R.styleable.JaltalorRateImageView_jaltalor_rivIsSquare, square);
            rate = a.getBoolean(R.styleable.JaltalorRateImageView_jaltalor_rivIsRate, rate);
            vertical = a.getBoolean(R.styleable.JaltalorRateImageView_jaltalor_rivIsVertical, vertical);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With rate off, the ratio and square settings have no effect.
        if (!rate) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (vertical) {
            int measuredWidth;
            // Vertical mode takes the offered height as the fixed side, capped by getMaxHeight
            // when that is positive.
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (getMaxHeight() > 0) {
                measuredHeight = Math.min(getMaxHeight(), measuredHeight);
            }

            measuredHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

            if (square) {
                measuredWidth = measuredHeight;
            } else {
                // Example: height 90 with 16:9 gives width 90*16/9 = 160. Integer division drops
                // any remainder, so height 100 gives 177. rateHeight must not be zero.
                measuredWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measuredHeight) * rateWidth / rateHeight, MeasureSpec.EXACTLY);
            }

            super.onMeasure(measuredWidth, measuredHeight);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // Width mode takes the offered width as the fixed side, whatever the mode of its spec.
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight;

            measuredWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);

            if (square) {
                measuredHeight = measuredWidth;
            } else {
                // Example: width 320 with 16:9 gives height 320*9/16 = 180. rateWidth must not be
                // zero.
                measuredHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measuredWidth) * rateHeight / rateWidth, MeasureSpec.EXACTLY);
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Takes effect at the next measure; no layout is requested here.
     */
    public void setSquare(boolean square) {
        this.square = square;
    }

    public RateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public RateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
