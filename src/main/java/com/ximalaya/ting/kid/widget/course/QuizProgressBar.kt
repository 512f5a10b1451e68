/*
 * Draws a horizontal bar whose filled share is cur out of max over a divider-coloured background;
 * changing either value triggers a redraw.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.miroria.pad.tingkid.R

class QuizProgressBar : View {

    var max: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var cur: Int = 0
        set(value) {
            field = value
            invalidate()
        }


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.color.divider_default)
    }

    private val paint = Paint().apply {
        color = context.resources.getColor(R.color.highlight)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Skipping max <= 0 avoids dividing by zero. The fill width uses integer math: cur 3, max
        // 10 and width 300 give 90px.
        if (max <= 0 || cur <= 0) return
        canvas?.drawRect(
            0f,
            0f,
            (cur * width / max).toFloat(),
            height.toFloat(),
            paint
        )
    }
}
