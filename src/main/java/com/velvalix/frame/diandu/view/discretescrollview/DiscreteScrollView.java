/*
 * RecyclerView, horizontal by default, whose own LinearLayoutManager and PagerSnapHelper settle
 * one item at the centre. Slow flings, or every fling when sliding on fling is off, become a
 * smooth scroll of one item from currentItem; faster flings go through RecyclerView to the snap
 * helper. Every scroll step and every layout reapplies the transformer to all visible children.
 * When scrolling goes idle, the snapped child's adapter position is compared with currentItem, and
 * listeners hear only a change. The layout manager, the touch handlers and fling all read the
 * canScroll flag.
 */
package com.velvalix.frame.diandu.view.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that settles one item in the centre at a time. Swipes move one item (or more when
 * sliding on fling is on and the fling is fast enough); the item transformer scales items by
 * their distance from the centre; scroll listeners hear when a new item is centred. Scrolling can
 * be switched off.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollListener {
        /**
         * Item position is now centred.
         */
        void onCurrentItemChanged(int position);
    }

    /**
     * Built in the constructor as an anonymous subclass. Its checks read canScroll and
     * transitionTimeMillis on each call, so later setter calls take effect without rebuilding it.
     */
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private DSVTransformer transformer;
    private boolean slideOnFling = true;
    /**
     * Fling speed along the scroll axis, in pixels per second. At or above it the fling is left to
     * the snap helper and may pass several items; below it, one item at most.
     */
    private int slideOnFlingThreshold = 2100;
    /**
     * Cap in milliseconds on the time the smooth scroller computes for a distance.
     */
    private int transitionTimeMillis = 150;
    private boolean canScroll = true;
    /**
     * Adapter position last reported to listeners. It stays NO_POSITION until a layout or an idle
     * state finds a snapped child.
     */
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return canScroll && super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                return canScroll && super.canScrollVertically();
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // With transitionTimeMillis 150, a computed 400 ms becomes 150 ms, and a
                        // computed 90 ms stays 90 ms.
                        return Math.min(transitionTimeMillis, super.calculateTimeForScrolling(dx));
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Moves the view's centre onto the box centre and ignores snapPreference.
                        // For a box of 0..1000 and a view of 700..900 this gives 500 - 800 = -300,
                        // so the view moves 300 px toward the start.
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        setLayoutManager(layoutManager);
        // Attaching installs the snap helper as the fling listener, but the fling override below
        // returns before super for slow flings, so the helper only sees fast ones.
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll frame, so item scales follow both drags and smooth scrolls
                // as they happen.
                applyTransformer();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // Waits until motion stops, so items passed during a long scroll are not
                    // reported.
                    notifyCurrentItem();
                }
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void setItemTransformer(DSVTransformer transformer) {
        this.transformer = transformer;
        // Applied at once so visible children take the new scale without waiting for a scroll.
        applyTransformer();
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void addScrollListener(ScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Without sliding on fling, or below the threshold velocity, a fling moves at most one item.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!canScroll) {
            return false;
        }
        // Only the velocity along the current orientation counts; the cross axis is ignored.
        int velocity = layoutManager.getOrientation() == HORIZONTAL ? velocityX : velocityY;
        if (!slideOnFling || Math.abs(velocity) < slideOnFlingThreshold) {
            // Before any item has been reported, a slow fling counts from position 0.
            int current = currentItem == NO_POSITION ? 0 : currentItem;
            // From current 3, a positive velocity targets 4, a negative one 2, and zero stays at
            // 3.
            int target = velocity > 0 ? current + 1 : velocity < 0 ? current - 1 : current;
            int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
            if (count > 0) {
                // The target is clamped to 0..count-1, so a fling past either end stays on the
                // first or last item. An empty or missing adapter scrolls nothing.
                smoothScrollToPosition(Math.max(0, Math.min(count - 1, target)));
            }
            return true;
        }
        // Fast flings pass through RecyclerView to the snap helper, which may land several items
        // away.
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With canScroll off, these return false: the view neither consumes nor intercepts
        // touches.
        return canScroll && super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return canScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        // Reports the first centred item after the initial layout, since no idle scroll state
        // arrives before the user first scrolls.
        if (currentItem == NO_POSITION) {
            notifyCurrentItem();
        }
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        // Centre of this view along the scroll axis, in the same local coordinates the children's
        // edges use.
        float center = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float size = horizontal ? child.getWidth() : child.getHeight();
            // The position is distance in item sizes. On a 1000 px view, a 400 px child spanning
            // 650..1050 has its centre at 850 and gets (850 - 500) / 400 = 0.875. A zero-size
            // child counts as centred.
            transformer.transformItem(child, size == 0 ? 0 : (childCenter - center) / size);
        }
    }

    private void notifyCurrentItem() {
        // The snap helper returns the child closest to the centre, or null when there are no
        // children.
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = getChildAdapterPosition(snapView);
        // An unchanged or unknown position is not announced again, so listeners hear each new
        // centred item once.
        if (position == NO_POSITION || position == currentItem) {
            return;
        }
        currentItem = position;
        // Iterating over a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException.
        for (ScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onCurrentItemChanged(position);
        }
    }
}
