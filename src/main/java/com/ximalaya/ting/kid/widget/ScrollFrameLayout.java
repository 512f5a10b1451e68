/*
 * Frame layout that hands every touch event it receives to its first child when that child is a
 * FitWebView and returns that child's result; for any other child it uses normal frame layout
 * handling.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 包括了 webview 的自定义 FrameLayout：分发手势给 webview 来完成滚动。
 */
public class ScrollFrameLayout extends FrameLayout {
    public ScrollFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only index 0 is checked; with no children this is null, the instanceof test fails and
        // the default handling runs.
        View childView = getChildAt(0);
        if (childView instanceof FitWebView)
            return childView.onTouchEvent(event);
        else
            return super.onTouchEvent(event);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
