/*
 * ViewPager that ignores touch unless setScrollable(true) has been called, so by default pages
 * change only from code.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchNoScrollViewPager extends ViewPager {

    private boolean scrollable = false;

    public TouchNoScrollViewPager(Context context) {
        super(context);
    }

    public TouchNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means the pager neither intercepts nor consumes
        // the gesture, which leaves it to children and parents.
        if(scrollable) {
            // When there are no pages (item 0 and no children), swiping is skipped even if
            // scrolling is enabled.
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onInterceptTouchEvent(ev);

        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollable) {
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onTouchEvent(ev);

        }else {
            return false;
        }
    }
}
