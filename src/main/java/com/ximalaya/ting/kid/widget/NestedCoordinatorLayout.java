/*
 * CoordinatorLayout that is also a nested-scrolling child, so a scrolling view inside it can drive
 * both its own behaviors and an outer nested-scrolling parent. Each callback it receives as a
 * parent is passed on through nestedScrollHelper to the outer parent, and starts and stops are
 * mirrored. Pre-scroll and pre-fling go outward first, with the remainder going to the
 * coordinator. Post-scroll goes to the coordinator first and then outward.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {

    /**
     * Holds the child-side nested state; every NestedScrollingChild method here delegates to it,
     * so it must exist before any of them runs.
     */
    private NestedScrollingChildHelper nestedScrollHelper;

    public NestedCoordinatorLayout(Context context) {
        super(context);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        // Called after the helper is assigned because the override below delegates to it; without
        // enabling, the helper dispatches nothing outward.
        setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // The outer parent is offered the fling first; if it reports consuming it,
        // short-circuiting skips the coordinator's own handling.
        return dispatchNestedFling(velocityX, velocityY, consumed) ||
                super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY) ||
                super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // Horizontal movement is dropped: both the outer parent and the behaviors receive dx as 0.
        // The outer parent records its share in consumed[1], as a touch-type scroll.
        dispatchNestedPreScroll(0, dy, consumed, null);
        int[] c = new int[]{0, 0};
        // Only what the outer parent left is offered to the behaviors, measured in a separate
        // array and then added. E.g. dy 30 with 10 taken outside leaves 20, and if the behaviors
        // take 15, consumed[1] ends at 25.
        if (dy != consumed[1]) {
            super.onNestedPreScroll(target, 0, dy - consumed[1], c, type);
        }
        consumed[1] = consumed[1] + c[1];
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        dispatchNestedPreScroll(0, dy, consumed, null);
        int[] c = new int[]{0, 0};
        if (dy != consumed[1]) {
            super.onNestedPreScroll(target, 0, dy - consumed[1], c);
        }
        consumed[1] = consumed[1] + c[1];
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Behaviors see the scroll first, then the same figures go to the outer parent as a
        // touch-type scroll.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // super runs first so the behaviors always get their start call; startNestedScroll, as the
        // left operand, also always runs, and true from either side accepts the scroll.
        boolean r = super.onStartNestedScroll(child, target, axes, type);
        return startNestedScroll(axes) || r;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        boolean r = super.onStartNestedScroll(child, target, axes);
        return startNestedScroll(axes) || r;
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        // Behaviors stop first, then the outer nested scroll begun in onStartNestedScroll is
        // ended.
        super.onStopNestedScroll(target, type);
        stopNestedScroll();
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        stopNestedScroll();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
