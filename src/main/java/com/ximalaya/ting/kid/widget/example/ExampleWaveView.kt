/*
 * Draws a symmetric row of rounded vertical bars whose heights fall off from the center outward,
 * and animates them by lighting bars from the center toward the edges. Sizes and colors start from
 * dp defaults and can be overridden by styled attributes. The bar count is forced to be odd so
 * that a single bar sits in the middle. start and stop toggle a running flag and a ticker that
 * reposts itself every 250ms to advance frame, and onDraw reads both values to color each bar.
 */
package com.ximalaya.ting.kid.widget.example

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.ximalaya.ting.kid.R

class ExampleWaveView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : View(context, attrs, defStyle) {


    private var activeColor = Color.parseColor("#FFC000")
    private var inactiveColor = Color.parseColor("#B2B2B2")
    private var lineWidth: Int = dpToPx(context, 4f)
    private var minLineHeight: Int = dpToPx(context, 6f)
    private var maxLineHeight: Int = dpToPx(context, 28f)
    private var lineGap: Int = dpToPx(context, 6f)
    private var lineCount = 7
    private val paint: Paint
    private val step: Float

    init {
        // Attribute indices within R.styleable.ExampleWaveView
        val a = context.obtainStyledAttributes(attrs, R.styleable.ExampleWaveView)
        activeColor = a.getColor(0, activeColor)
        inactiveColor = a.getColor(1, inactiveColor)
        lineWidth = a.getDimension(6, lineWidth.toFloat()).toInt()
        minLineHeight = a.getDimension(5, minLineHeight.toFloat()).toInt()
        maxLineHeight = a.getDimension(3, maxLineHeight.toFloat()).toInt()
        lineGap = a.getDimension(2, lineGap.toFloat()).toInt()
        lineCount = a.getInteger(4, lineCount)
        a.recycle()

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = activeColor
        paint.strokeWidth = lineWidth.toFloat()

        // An even count becomes the next odd one, for example 6 becomes 7, leaving lineCount / 2
        // bars on each side of the center bar.
        if (lineCount % 2 == 0) {
            lineCount += 1
        }
        // The factor 2 spreads the height range over one side's bars: with the defaults, (28 - 6)
        // * 2 / 7 is about 6.29dp, so the outermost bar at index 3 is about 9.14dp tall.
        step = (maxLineHeight - minLineHeight).toFloat() * 2 / lineCount

        if (lineCount <= 0) {
            throw IllegalArgumentException("line num should be positive")
        }
        if (minLineHeight > maxLineHeight) {
            throw IllegalArgumentException("maxLineHeight should be greater than minLineHeight")
        }
    }

    private fun dpToPx(context: Context, f: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.resources.displayMetrics)
                .toInt()
    }

    /**
     * Index of the outermost lit bar; it cycles from 0 to lineCount / 2.
     */
    private var frame = 0

    /**
     * Removing the pending ticker and resetting frame brings back the idle look, where every bar
     * is drawn active.
     */
    fun stop() {
        if (running) {
            running = false
            removeCallbacks(ticker)
            frame = 0
            postInvalidate()
        }
    }

    /**
     * The running guard stops repeated calls from queuing extra tickers, which would speed up the
     * animation.
     */
    fun start() {
        if (!running) {
            running = true
            post(ticker)
        }
    }

    private var running = false
    private val ticker = Runnable { nextFrame() }

    /**
     * With 7 bars, frame runs 0, 1, 2, 3 and then back to 0, so one sweep takes four ticks, or one
     * second. If a ticker fires after stop, the else branch only resets and redraws, without
     * reposting.
     */
    private fun nextFrame() {
        if (running) {
            frame++
            if (frame > lineCount / 2) {
                frame = 0
            }
            postInvalidate()
            postDelayed(ticker, 250)
        } else {
            frame = 0
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        // Index 0 is the center bar, and its two draw calls land on the same x, so lineCount bars
        // are drawn in total.
        for (index in 0..(lineCount / 2)) {
            var lineHeight = maxLineHeight - step * index
            if (lineHeight < minLineHeight) {
                lineHeight = minLineHeight.toFloat()
            }
            if (running) {
                if (index <= frame) {
                    paint.color = activeColor
                } else {
                    paint.color = inactiveColor
                }
            } else {
                paint.color = activeColor
            }
            // Bar centers sit lineGap + lineWidth apart, 10dp with the defaults, which puts the
            // outermost bar 30dp from the center.
            val x1 = centerX - lineGap * index - lineWidth * index
            canvas.drawLine(
                    x1, centerY - lineHeight / 2,
                    x1, centerY + lineHeight / 2,
                    paint)
            val x2 = centerX + lineGap * index + lineWidth * index
            canvas.drawLine(
                    x2, centerY - lineHeight / 2,
                    x2, centerY + lineHeight / 2,
                    paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var wSize = MeasureSpec.getSize(widthMeasureSpec)
        var hSize = MeasureSpec.getSize(heightMeasureSpec)

        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        // With AT_MOST, the width fits all bars and gaps exactly: 7 * 4 + 6 * 6 = 64dp with the
        // defaults, which is the outer bar at 30dp plus half of its 4dp stroke on each side.
        if (wMode == MeasureSpec.AT_MOST) {
            wSize = lineWidth * lineCount + (lineGap * (lineCount - 1))
        }
        if (hMode == MeasureSpec.AT_MOST) {
            // The extra lineWidth leaves room for the round caps, which reach half the stroke
            // width past each end of the tallest bar.
            hSize = maxLineHeight + lineWidth
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(wSize, wMode),
                MeasureSpec.makeMeasureSpec(hSize, hMode))
    }
}
