/*
 * ScrollView that jumps to its bottom every time it is measured.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

/**
 * 默认滚动到底部的ScrollView
 */
public class BottomPriorScrollView extends ScrollView {

    public BottomPriorScrollView(Context context) {
        super(context);
    }

    public BottomPriorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomPriorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            int measuredHeight = getChildAt(0).getMeasuredHeight();
            Log.d("BottomPriorScrollView", "onMeasure() measuredHeight " + measuredHeight);
            if (measuredHeight > 0) {
                // Scrolling by the child's full height overshoots, but ScrollView clamps scrollTo
                // to its range, so this lands on the bottom; because it runs on every measure
                // pass, any earlier manual scroll position is reset.
                scrollTo(0, measuredHeight);
            }
        }
    }
}
