/*
 * Spaces and decorates the items of a list backed by ExampleSmallClassAdapter, which marks where
 * units start. getItemOffsets gives each item left and right margins based on whether it starts a
 * unit, is the last item, or comes just before a unit start. onDrawOver paints images over the
 * visible children. computeOffsetSum repeats the margin rules and adds a height estimate, so
 * callers can approximate how far an item lies from the top. With any other adapter there are no
 * offsets, no drawing, and the sum is 0.
 */
package com.ximalaya.ting.kid.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.adapter.exampleclass.ExampleSmallClassAdapter
import com.miroria.pad.tingkid.R

class ExampleUnitItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val titleOffsetX = ScreenUtils.dpToPx(context, 20f)
    private val titleOffsetY = ScreenUtils.dpToPx(context, 29f)
    /**
     * The drawable is loaded on first use, and the !! makes a missing drawable fail at that point.
     */
    private val titleDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.img_class_title)!! }
    private val linkDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.pic_link)!! }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as? ExampleSmallClassAdapter ?: return
        val pos = parent.getChildAdapterPosition(view)
        val nextIsStart = adapter.isUnitStart(pos + 1)
        val isStart = adapter.isUnitStart(pos)
        val itemCount = adapter.itemCount
        val isEnd = pos == itemCount - 1
        // The left margin is 47dp at a unit start and 20dp elsewhere. The right margin is 24dp for
        // the last item, otherwise 22dp before a new unit, otherwise 0. The isEnd cases are
        // checked first, so the last item gets 24dp in every case. Example: a unit start followed
        // by another start gets 47dp and 22dp.
        when {
            isStart && isEnd -> setHorizontalOffsets(outRect, 47, 24)
            isStart && nextIsStart -> setHorizontalOffsets(outRect, 47, 22)
            isStart -> setHorizontalOffsets(outRect, 47, 0)
            isEnd -> setHorizontalOffsets(outRect, 20, 24)
            nextIsStart -> setHorizontalOffsets(outRect, 20, 22)
            else -> setHorizontalOffsets(outRect, 20, 0)
        }
    }

    /**
     * Each side is converted separately, so the total matches the rounded values that
     * setHorizontalOffsets puts into the Rect.
     */
    private fun dpSum(leftDp: Int, rightDp: Int) = ScreenUtils.dpToPx(context, leftDp.toFloat()) + ScreenUtils.dpToPx(context, rightDp.toFloat())

    private fun setHorizontalOffsets(rect: Rect, leftDp: Int, rightDp: Int) {
        rect.set(ScreenUtils.dpToPx(context, leftDp.toFloat()), 0, ScreenUtils.dpToPx(context, rightDp.toFloat()), 0)
    }

    // 估算位置 upTo 之前所有 item 的左右偏移与固定高度之和（px）
    fun computeOffsetSum(parent: RecyclerView, upTo: Int): Int {
        val adapter = parent.adapter as? ExampleSmallClassAdapter ?: return 0
        var i = 0
        var sum = 0
        // Covers positions 0 to upTo - 1. An upTo of 0 or less skips the loop and returns 0.
        if (upTo > 0) while (true) {
            val nextIsStart = adapter.isUnitStart(i + 1)
            val isStart = adapter.isUnitStart(i)
            val itemCount = adapter.itemCount
            val isEnd = i == itemCount - 1
            val horizontalOffsets = when {
                // These branches must stay equal to the ones in getItemOffsets, or the estimate
                // drifts away from the real margins.
                isStart && isEnd -> dpSum(47, 24)
                isStart && nextIsStart -> dpSum(47, 22)
                isStart -> dpSum(47, 0)
                isEnd -> dpSum(20, 24)
                nextIsStart -> dpSum(20, 22)
                else -> dpSum(20, 0)
            }
            val sectionCount = adapter.getSectionCount(i)
            // The height is a fixed dp estimate. Up to 2 sections give 358dp, plus 16dp at a unit
            // start. More sections give 148dp each, 10dp between them, plus 26dp, plus 42dp at a
            // start or 26dp elsewhere. Example: 3 sections at a unit start give 444 + 20 + 26 + 42
            // = 532dp.
            val itemHeight = if (sectionCount <= 2) {
                358 + (if (isStart) 16 else 0)
            } else {
                sectionCount * 148 + (sectionCount - 1) * 10 + 26 + (if (isStart) 42 else 26)
            }
            sum = sum + horizontalOffsets + ScreenUtils.dpToPx(context, itemHeight.toFloat())
            if (++i >= upTo) break
        }
        return sum
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as? ExampleSmallClassAdapter ?: return
        var i = 0
        val childCount = parent.childCount
        if (childCount > 0) while (true) {
            val childAt = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(childAt)
            val isStart = adapter.isUnitStart(pos)
            // Here isEnd means the next position is not a unit start. In getItemOffsets, isEnd
            // means the last item.
            val isEnd = !adapter.isUnitStart(pos + 1)
            val l = childAt.left
            val t = childAt.top
            val r = childAt.right
            val b = childAt.bottom
            if (isStart) {
                // The title is shifted 20dp left into the start item's 47dp left margin and 29dp
                // down from the item's top.
                val dx = l - titleOffsetX
                val dy = t + titleOffsetY
                titleDrawable.setBounds(dx, dy, titleDrawable.intrinsicWidth + dx, titleDrawable.intrinsicHeight + dy)
                titleDrawable.draw(c)
            }
            if (isEnd) {
                val h = linkDrawable.intrinsicHeight
                val w = linkDrawable.intrinsicWidth
                // The link image begins 14dp left of the item's right edge, and its bottom sits
                // 34dp above the item's bottom.
                val l1 = r - ScreenUtils.dpToPx(context, 14f)
                val t1 = b - h - ScreenUtils.dpToPx(context, 34f)
                linkDrawable.setBounds(l1, t1, w + l1, h + t1)
                linkDrawable.draw(c)
            }
            if (++i >= childCount) break
        }
    }
}
