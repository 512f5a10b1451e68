/*
 * Lays out one ReadWallView per wall in a horizontal row, with a 20dp right margin after each.
 * setWalls keeps the last list in the view's tag, so passing an equal list again skips the
 * rebuild.
 */
package com.ximalaya.ting.kid.widget.read

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.domain.model.column.ReadWall

class ReadWallLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun addWallView(wall: ReadWall) {
        val wallView = ReadWallView(context)
        wallView.bind(wall)
        val layoutParams =
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.rightMargin = DensityUtils.dp2px(20f)
        addView(wallView, layoutParams)
    }

    fun setWalls(walls: List<ReadWall>?) {
        // Null or empty input leaves the current children in place rather than clearing them.
        if (walls == null || walls.isEmpty()) {
            return
        }
        // This uses equals, so a different list object whose elements compare equal is also
        // treated as unchanged.
        if (tag == walls) {
            return
        }
        tag = walls
        removeAllViews()
        for (wall in walls) {
            addWallView(wall)
        }
    }

}
