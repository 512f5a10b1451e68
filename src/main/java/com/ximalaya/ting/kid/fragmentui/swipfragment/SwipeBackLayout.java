/*
 * Runs a swipe-to-close gesture with a ViewDragHelper. Touches pass through canSwipe, which checks
 * the flags, the fragment's DrawState and the host's SwipeCloseCallback, before they reach the
 * helper. DragCallback keeps the content within 0..width, tracks its offset in contentLeft and
 * scrollPercent, and on release settles it fully open or fully away. computeScroll drives the
 * settle, drawChild paints the scrim from scrollPercent, and onLayout reapplies contentLeft.
 * Reaching full width calls closeFragment.
 */
package com.ximalaya.ting.kid.fragmentui.swipfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import java.lang.reflect.Field;

/**
 * Wraps a fragment's content so that dragging it from the screen edge slides it away and, past
 * the threshold, pops the fragment. The fragment beneath shows through while dragging.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * How far from the edge a drag may start: MIN is the drag helper's default edge, MED half the
     * width, MAX the whole width.
     */
    public enum EdgeLevel {
        MAX, MIN, MED
    }

    /**
     * Implemented by the host activity; it may refuse a swipe close for the given fragment.
     */
    public interface SwipeCloseCallback {
        boolean enableSwipeClose(Fragment fragment);
    }

    /**
     * Fraction of the width past which a released drag closes the fragment.
     */
    private static final float CLOSE_THRESHOLD = 0.4f;

    /**
     * drawChild scales this colour's alpha by how much of the content is still on screen.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    /**
     * Created in the constructor with DragCallback; every capture, drag and settle goes through
     * it.
     */
    private final ViewDragHelper dragHelper;
    private SwipeBackFragment fragment;
    private View contentView;

    /**
     * The edge the helper tracks and that tryCaptureView checks; setEdgeOrientation updates both.
     */
    private int edgeOrientation = ViewDragHelper.EDGE_LEFT;
    private boolean gestureEnabled = true;
    private boolean swipeLocked = false;
    /**
     * Set when the content reaches full width. It blocks new swipes in canSwipe and any second
     * closeFragment call; this class only ever sets it to true.
     */
    private boolean closing = false;
    /**
     * Share of the width dragged, from 0 to 1: a 1080px view at left 432 gives 0.4.
     */
    private float scrollPercent;
    /**
     * Last known left offset of the content, reapplied by onLayout so that a relayout does not
     * snap a drag back to 0.
     */
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeOrientation);
    }

    /**
     * Must run before any swipe: until fragment and contentView are set, canSwipe returns false.
     */
    public void attachToFragment(SwipeBackFragment fragment, View view) {
        this.fragment = fragment;
        this.contentView = view;
        addView(view);
    }

    public void setEdgeOrientation(int orientation) {
        edgeOrientation = orientation;
        dragHelper.setEdgeTrackingEnabled(orientation);
    }

    public void setEdgeLevel(EdgeLevel edgeLevel) {
        // Sizes come from the display width, not from this layout's width. On a 1080px screen, MAX
        // gives 1080 and MED gives 540.
        int width = getResources().getDisplayMetrics().widthPixels;
        int edgeSize;
        switch (edgeLevel) {
            case MAX:
                edgeSize = width;
                break;
            case MED:
                edgeSize = width / 2;
                break;
            default:
                // Used for MIN: 20dp rounded to pixels, e.g. at density 3.0, 20*3+0.5 = 60.5 is
                // cast to 60.
                edgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
                break;
        }
        try {
            // ViewDragHelper has no setter for its edge size.
            Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            field.setAccessible(true);
            field.setInt(dragHelper, edgeSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void setSwipeLocked(boolean locked) {
        swipeLocked = locked;
    }

    /**
     * A fragment hidden in the middle of a drag puts its content back in place.
     */
    public void onFragmentHidden() {
        // Aborting first stops any running settle, so computeScroll does not move the content
        // after it is reset.
        dragHelper.abort();
        if (contentView != null && contentView.getLeft() != 0) {
            contentView.offsetLeftAndRight(-contentView.getLeft());
        }
        contentLeft = 0;
        scrollPercent = 0;
        invalidate();
    }

    private boolean canSwipe() {
        // Any one of these conditions blocks the swipe.
        if (!gestureEnabled || swipeLocked || closing || fragment == null || contentView == null) {
            return false;
        }
        if (fragment instanceof DrawState && !((DrawState) fragment).canDrawSwipe()) {
            return false;
        }
        Activity activity = fragment.getActivity();
        if (activity instanceof SwipeCloseCallback) {
            return ((SwipeCloseCallback) activity).enableSwipeClose(fragment);
        }
        // With no host callback, the swipe is allowed.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            // When swiping is off, the default FrameLayout handling applies, so children get their
            // touches as usual.
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            // An exception from the helper counts as not intercepting.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
            // Returning true keeps the rest of the gesture coming to this view, so the helper sees
            // every move.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps a drag in progress where it is when the layout is redone.
        if (contentView != null && contentLeft != 0) {
            contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The scrim is drawn only while dragging or settling, so the idle layout has none.
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // Dims the uncovered area, fading out as the content leaves.
            int alpha = (int) (Color.alpha(SCRIM_COLOR) * (1 - scrollPercent));
            int color = (alpha << 24) | (SCRIM_COLOR & 0xffffff);
            canvas.save();
            // Clipped to the strip left of the content, which is the area the drag has uncovered.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(color);
            canvas.restore();
        }
        return result;
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased one frame at a time; each step moves the
        // content and calls onViewPositionChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void closeFragment() {
        SwipeBackFragment target = fragment;
        if (target == null || target.getFragmentManager() == null) {
            return;
        }
        // The content has already slid away, so the pop runs without its exit animation.
        target.noAnimEnabled = true;
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).popBackNow();
        } else {
            target.getFragmentManager().popBackStackImmediate();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Capture needs this layout's content view and a touch that began within the edge size
            // of the tracked edge.
            return child == contentView && dragHelper.isEdgeTouched(edgeOrientation, pointerId);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left within 0..width. With width 1080, -30 gives 0 and 1200 gives 1080, so the
            // content only moves right.
            return Math.min(child.getWidth(), Math.max(0, left));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper begin a horizontal drag even over children that
            // consume touches.
            return child == contentView ? child.getWidth() : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // The zero-width check covers a view that has not been measured yet.
            scrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            invalidate();
            // Full width closes at once, whether reached by drag or by settle. The closing flag
            // stops a repeat call, since later frames still report left equal to width.
            if (scrollPercent >= 1 && !closing) {
                closing = true;
                closeFragment();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward fling closes, and with no velocity only a drag past 40% closes; a
            // leftward fling always returns. For width 1000 and xvel 0, a release at 450 (0.45)
            // settles to 1000 and one at 300 goes back to 0. With xvel -200 at 450, it goes back.
            int finalLeft = (xvel > 0 || scrollPercent > CLOSE_THRESHOLD) && xvel >= 0 ? width : 0;
            dragHelper.settleCapturedViewAt(finalLeft, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // When a settle back ends, contentLeft takes the real left, e.g. 0, so onLayout stops
            // reapplying the old drag.
            if (state == ViewDragHelper.STATE_IDLE && !closing) {
                contentLeft = contentView == null ? 0 : contentView.getLeft();
            }
        }
    }
}
