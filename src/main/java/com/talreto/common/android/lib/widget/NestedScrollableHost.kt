/*
 * Lets a scrollable child inside a ViewPager2 keep drags along the pager's axis while it can
 * scroll, then hands them to the pager. On each intercept check it finds the nearest ViewPager2
 * ancestor, records the down point, and on moves beyond the touch slop grants or withdraws
 * ancestors' right to intercept. It never intercepts itself.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class NestedScrollableHost : FrameLayout {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var lastTouchX = 0f

    private var lastTouchY = 0f

    constructor(
        context: Context
    ) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)


    private fun canChildScroll(
        orientation: Int,
        delta: Float
    ): Boolean {
        // Direction is opposite to the finger's movement: a delta of 12f gives sign 1 and
        // direction -1. Orientation 0 is horizontal and 1 vertical; any other value throws.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            0 -> {
                this.getChild()?.canScrollHorizontally(direction) ?: false
            }
            1 -> {
                this.getChild()?.canScrollVertically(direction) ?: false
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    private fun getChild(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    /**
     * Returns null once the chain reaches a parent that is not a View.
     */
    private fun getParentViewPager(): ViewPager2? {
        val parentView = parent as? View
        var parent: View? = parentView
        while (parent != null && parent !is ViewPager2) {
            parent = parent.parent as? View
        }
        return parent as? ViewPager2
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouchForParent(e)
        return super.onInterceptTouchEvent(e)
    }

    // Decides whether the parent ViewPager2 may intercept the touch, based on the drag direction
    // and on whether the child can still scroll that way.
    private fun handleTouchForParent(event: MotionEvent) {
        getParentViewPager()?.let { vp ->
            val orientation = vp.orientation
            // If the child cannot scroll either way, the flags are left alone and the pager
            // behaves normally.
            if (this.canChildScroll(orientation, -1f) || this.canChildScroll(orientation, 1f)) {
                // On down, all ancestors are blocked until a move shows the drag direction. Move
                // offsets are measured from this point.
                if (event.action == 0) {
                    lastTouchX = event.x
                    lastTouchY = event.y
                    parent.requestDisallowInterceptTouchEvent(true)
                } else if (event.action == 2) {
                    val x = event.x - lastTouchX
                    val y = event.y - lastTouchY
                    val isVpHorizontal = orientation == 0
                    // Pager-axis distance is halved so the child wins close calls. For a
                    // horizontal pager with x 30 and y 20, dx is 15 and dy is 20, so the gesture
                    // counts as perpendicular and ancestors may intercept.
                    val dx = abs(x) * (if (isVpHorizontal) 0.5f else 1.0f)
                    val dy = abs(y) * (if (isVpHorizontal) 1.0f else 0.5f)
                    if (dx > touchSlop || dy > touchSlop) {
                        if (isVpHorizontal == (dy > dx)) {
                            parent.requestDisallowInterceptTouchEvent(false)
                        } else if (this.canChildScroll(orientation, if (isVpHorizontal) x else y)) {
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
    }
}
