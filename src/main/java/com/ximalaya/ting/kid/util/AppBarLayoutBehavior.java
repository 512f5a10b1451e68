/*
 * Stops the app bar from reacting to nested scrolls once the user touches again during a fling.
 * onNestedPreScroll marks a non-touch (fling) scroll. onInterceptTouchEvent turns that mark into
 * ignoreScroll on the next touch event, and both nested scroll callbacks then skip the parent
 * Behavior. onStopNestedScroll clears both flags, so the bar follows scrolling again from the next
 * gesture.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 惯性滚动过程中再次触摸时，忽略后续的嵌套滚动，直到滚动停止
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    /**
     * True from a touch event that arrived during a fling until the nested scroll stops; while
     * set, the parent never sees onNestedScroll or onNestedPreScroll.
     */
    private boolean ignoreScroll;

    /**
     * Set by any TYPE_NON_TOUCH pre-scroll and cleared only in onStopNestedScroll.
     */
    private boolean nonTouchScrolling;

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        boolean result;
        // Reset on every intercepted event, so ignoreScroll reflects only whether a fling was
        // running at the latest touch event.
        ignoreScroll = false;
        if (nonTouchScrolling) {
            ignoreScroll = true;
        }
        result = super.onInterceptTouchEvent(parent, child, ev);
        return result;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               AppBarLayout child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed,
                               int type) {
        if (!ignoreScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child,
                                  View target,
                                  int dx,
                                  int dy,
                                  int[] consumed,
                                  int type) {
        // Recorded before the ignore check, so a fling still marks the state even while its
        // offsets are being dropped.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling =true;
        }
        if (!ignoreScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Both flags drop after the parent finishes stopping, whichever scroll type stopped.
        nonTouchScrolling = false;
        ignoreScroll = false;
    }

}
