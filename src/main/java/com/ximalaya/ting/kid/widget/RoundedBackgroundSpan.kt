/*
 * Replacement span that draws its text over a rounded, filled rectangle and can recolour that
 * text. getSize reports the text width and, when asked, rewrites the line's font metrics to centre
 * the text vertically. draw paints the cached background first and then the text on top of it, at
 * the same x and baseline.
 */
package com.ximalaya.ting.kid.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.style.ReplacementSpan

class RoundedBackgroundSpan(
    val mColorInt: Int,
    val mCornerRadius: Int,
    private val mTextForegroundColor: Int?
) : ReplacementSpan() {

    private var background: GradientDrawable? = null
    private val textBounds = Rect()

    /**
     * Builds the rounded rectangle on the first draw and reuses it after that, so the colour and
     * radius set at construction are fixed for the life of the span.
     */
    private fun createBackground(): Drawable {
        if (background == null) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = mCornerRadius.toFloat()
            drawable.setColor(mColorInt)
            background = drawable
        }
        return background!!
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Nothing is drawn for null or empty text, which matches getSize returning a width of 0.
        if (text.isNullOrEmpty()) return

        val width = paint.measureText(text.toString(), start, end)

        val background = createBackground()
        val baseline = y.toFloat()
        // The background is centred on the baseline and reaches 20% of the line height above and
        // below it. For example, top 0, bottom 50 and y 40 give padding 10, so the rectangle runs
        // from 30 to 50.
        val padding = (bottom - top) * 0.2f
        background.setBounds(
            x.toInt(),
            (baseline - padding).toInt(),
            (width + x).toInt(),
            (padding + baseline).toInt()
        )
        background.draw(canvas)

        // When set, this colour is written into the shared paint passed in by the layout, not into
        // a copy.
        mTextForegroundColor?.let {
            paint.color = it
        }
        canvas.drawText(text.toString(), start, end, x, baseline, paint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (text.isNullOrEmpty()) return 0

        paint.getTextBounds(text.toString(), start, end, textBounds)
        if (fm != null) {
// 考虑文字居中
            val fontMetricInt = paint.fontMetricsInt
            // Centres the metrics on the middle of the font. For example, ascent -40 and descent
            // 10 give 25, then fixedFont -15. Glyph bounds 30 tall give s 15, so top and ascent
            // become -30 and descent and bottom become 0. Integer division drops halves.
            val baseline = (fontMetricInt.descent - fontMetricInt.ascent).div(2)
            val fixedFont = baseline + fontMetricInt.ascent
            val s = (textBounds.bottom - textBounds.top).div(2)

            fm.top = fixedFont - s
            fm.ascent = fixedFont - s
            fm.descent = fixedFont + s
            fm.bottom = fixedFont + s
        }
        return paint.measureText(text.toString(), start, end).toInt()
    }
}
