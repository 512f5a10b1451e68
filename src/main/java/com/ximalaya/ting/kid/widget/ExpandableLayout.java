/*
 * FrameLayout whose measured height is its normal height multiplied by an expansion factor between
 * 0 and 1. expand and collapse record the requested state, then either jump to the end value or
 * run a 300ms ValueAnimator from the current factor. Each animation frame requests layout, so the
 * parent sees the height change.
 */
package com.ximalaya.ting.kid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Frame that folds its content away vertically. Its height is the content height scaled by the
 * expansion, which runs from 0 (collapsed) to 1 (expanded). isExpanded reports the state asked
 * for last, even while the animation towards it is still running.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION = 300L;

    /**
     * Starts at 1, so a newly inflated layout is fully open until collapse is called.
     */
    private float expansion = 1f;
    private boolean expanded = true;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    private void setExpanded(boolean expand, boolean animate) {
        // Recorded before any animation, so isExpanded already reports the new state while the
        // height is still changing.
        expanded = expand;
        float target = expand ? 1f : 0f;
        // A running animation is cancelled first. The new one starts from wherever the old one
        // stopped, so a quick reversal continues smoothly instead of jumping.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // With no animation asked for, or the factor already at its target, the height is set
        // directly and no animator is created.
        if (!animate || expansion == target) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each frame stores the animated factor and requests a new layout, which drives onMeasure
        // below.
        animator.addUpdateListener(animation -> setExpansion((Float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setExpansion(float expansion) {
        this.expansion = expansion;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // A content height of 200 with expansion 0.25 is measured as 50; at 0 the layout takes no
        // height.
        setMeasuredDimension(getMeasuredWidth(), Math.round(height * expansion));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // end jumps the animator to its final value, so a layout detached mid-animation is
            // left fully expanded or collapsed.
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
