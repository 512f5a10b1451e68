/*
 * Draws a dot at the left edge of a text view after the normal text drawing. The dot is centered
 * vertically within one line height from the top.
 */
package com.ximalaya.ting.kid.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.ximalaya.ting.kid.ScreenUtils

class LeadingDotTextView constructor(context: Context, attributeSet: AttributeSet) : AppCompatTextView(context, attributeSet) {

    private val dotRadius = ScreenUtils.dpToPx(context, 3f).toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val primaryColor = paint.color
        val baselineHeight = lineHeight.toFloat()
        // The paint's color is restored afterwards, so the text keeps its own color on the next
        // draw.
        paint.color = -0xcccccd
        canvas.drawCircle(dotRadius, (baselineHeight - dotRadius * 2f) / 2f + dotRadius, dotRadius, paint)
        paint.color = primaryColor
    }
}
