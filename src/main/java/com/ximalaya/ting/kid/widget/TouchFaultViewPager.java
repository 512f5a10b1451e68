package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that survives faulty multi-touch events. ViewPager throws IllegalArgumentException
 * ("pointerIndex out of range") when a pointer it tracks has gone; such an event is dropped
 * instead of crashing the app.
 */
public class TouchFaultViewPager extends ViewPager {

    public TouchFaultViewPager(Context context) {
        super(context);
    }

    public TouchFaultViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
