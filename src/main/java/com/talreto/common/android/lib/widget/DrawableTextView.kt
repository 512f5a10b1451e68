/*
 * Text view on top of CustomFontTextView that can resize and tint its relative compound drawables.
 * setDrawableColor stores the colour and reads the current start, top, end and bottom drawables.
 * applyDrawables then gives each one fixed bounds from its width and height fields when both
 * differ from -1, tints it below Nougat, and sets the four back in the same order.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.graphics.drawable.DrawableCompat
import com.talreto.common.android.lib.util.SdkVersionChecker

/**
 * Programme description: can change the size of drawable
 *
 */
class DrawableTextView : CustomFontTextView {
    //default size is -1 , say is no effect
    private var topWidth = -1
    private var topHeight = -1
    private var bottomWidth = -1
    private var bottomHeight = -1
    private var startWidth = -1
    private var startHeight = -1
    private var endWidth = -1
    private var endHeight = -1

    /**
     * -1 means no tint is applied.
     */
    private var drawableColor = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttrs(context, attrs, defStyle)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyle: Int) {
    }

    /**
     * @param index the index of drawable.
     *
     * 0 presents start(left).
     * 1 presents top(top)
     * 2 presents end(right)
     * 3 presents bottom(bottom)
     */
    private fun setDrawableBounds(drawable: Drawable?, index: Int) {
        // Empty drawable slots are left alone.
        if (drawable == null) {
            return
        }

        var width = -1
        var height = -1

        when (index) {
            0 -> {
                width = startWidth
                height = startHeight
            }
            1 -> {
                width = topWidth
                height = topHeight
            }
            2 -> {
                width = endWidth
                height = endHeight
            }
            3 -> {
                width = bottomWidth
                height = bottomHeight
            }
        }

        // Bounds change only when both sizes are set, anchored at the origin.
        if (height != -1 && width != -1) {
            drawable.setBounds(0, 0, width, height)
        }
    }

    /**
     * Expects four entries in start, top, end, bottom order, as compoundDrawablesRelative returns;
     * entries can be null, hence the checks.
     */
    private fun applyDrawables(compoundDrawables: Array<Drawable>) {

        for (i in compoundDrawables.indices) {

            val drawable = compoundDrawables[i]
            setDrawableBounds(drawable, i)
            // tint the drawable when a color is set and the version check fails
            if (!SdkVersionChecker.isAndroidNougatOrLater() && drawableColor != -1 && drawable != null) {
                DrawableCompat.setTint(DrawableCompat.wrap(drawable), drawableColor)
            }
        }

        setCompoundDrawablesRelative(
                compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]
        )
    }

    /**
     * @param drawableColor color for drawable
     */
    fun setDrawableColor(drawableColor: Int) {
        this.drawableColor = drawableColor
        // Works on the drawables currently set, so it must be called after they are assigned.
        val compoundDrawables = compoundDrawablesRelative
        applyDrawables(compoundDrawables)
    }
}
