/*
 * Caps a LinearLayout's measured width and height at pixel bounds read from layout attributes, by
 * shrinking the incoming measure specs before the normal linear measurement runs.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ximalaya.ting.kid.R;

public class BoundedLinearLayout extends LinearLayout {

    private final int maxWidth;
    private final int maxHeight;

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BoundedLinearLayout);
        // maxWidth comes from attribute index 1 and maxHeight from index 0; each defaults to 0,
        // which turns its cap off.
        maxWidth = a.getDimensionPixelSize(1, 0);
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public BoundedLinearLayout(Context context) {
        super(context);
        maxWidth = 0;
        maxHeight = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cap applies only when it is positive and smaller than the offered size, and the mode
        // is kept: AT_MOST 500 with maxWidth 300 becomes AT_MOST 300.
        if ((maxWidth > 0) && (maxWidth < parentWidth)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if ((maxHeight > 0) && (maxHeight < parentHeight)) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
