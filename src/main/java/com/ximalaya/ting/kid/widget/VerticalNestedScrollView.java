/*
 * A NestedScrollView that declines to intercept a gesture once it has moved farther horizontally
 * than vertically, which leaves such gestures to its children. In every other case, interception
 * falls back to the normal NestedScrollView logic.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class VerticalNestedScrollView extends NestedScrollView {

    private float downX, downY;

    public VerticalNestedScrollView(Context context) {
        this(context, null);
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float xDiff = Math.abs(ev.getRawX() - downX);
                final float yDiff = Math.abs(ev.getRawY() - downY);
                // Distances are measured from the down point in screen coordinates; a move of 30
                // px sideways and 10 px down is left to the child, while equal distances go to the
                // parent logic.
                if (xDiff > yDiff) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
