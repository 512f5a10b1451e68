package com.talreto.common.android.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.talreto.common.android.lib.R

/**
 * Draws a full background ring plus a progress arc. When both gradient colors are set, the arc can
 * take a two-color gradient.
 */
class CircularProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Stays null until the first onMeasure, and onDraw skips drawing while it is null.
     */
    private var rectF: RectF? = null
    private val progressPaint: Paint
    private val backPaint: Paint
    private var gradientColors: IntArray? = null
    /**
     * Progress indicator (0-100)
     * @param progress
     */
    var progress: Int = 0
        set(progress) {
            field = progress
            invalidate()
        }

    init {
        var ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.CircularProgressView
        )
        backPaint = Paint()
        backPaint.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth =
                ta.getDimension(R.styleable.CircularProgressView_backWidth,
                                5f)
            color =
                ta.getColor(R.styleable.CircularProgressView_backColor, Color.LTGRAY)
        }
        progressPaint = Paint()
        progressPaint.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            isDither = true
            strokeWidth =
                    ta.getDimension(R.styleable.CircularProgressView_progWidth,
                                    10f)
            color =
                ta.getColor(R.styleable.CircularProgressView_progColor, Color.BLUE)
        }
        val startColor =
                ta.getColor(R.styleable.CircularProgressView_progStartColor,
                            -1)
        val endColor =
                ta.getColor(R.styleable.CircularProgressView_progFirstColor,
                            -1)
        // -1 marks an unset attribute. Opaque white is also -1, so a white start or end color
        // leaves the gradient off.
        if (startColor != -1 && endColor != -1) {
            gradientColors = intArrayOf(startColor, endColor)
        }
        // This is not clamped to 0..100, and the setter invalidates.
        progress = ta.getInteger(R.styleable.CircularProgressView_progress,
                0)
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rectF?.run {
            canvas.drawArc(this, 0f, 360f, false, backPaint)
            // 0 degrees is three o'clock and angles run clockwise, so 275 starts just past twelve.
            // The sweep is progress * 3.6, so 25 gives 90 degrees. Values above 100 overlap the
            // full ring.
            canvas.drawArc(this, 275f, progress.toFloat() * 360 / 100, false,
                           progressPaint)
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth - paddingLeft - paddingRight
        val height = measuredHeight - paddingTop - paddingBottom
        val min = if (width > height) height else width
        val max = (if (backPaint.strokeWidth > progressPaint.strokeWidth) {
            backPaint.strokeWidth
        } else {
            progressPaint.strokeWidth
        })
        // The square is shrunk by the wider stroke, and strokes are centred on the path, so half a
        // stroke fits on each side. Example: 200x150 content with strokes 5 and 10 gives length
        // 140, left offset 30 and top offset 5.
        val length = (min - max).toInt()
        val left: Float = paddingLeft + (width - length) / 2f
        val top: Float = paddingTop + (height - length) / 2f
        val right = left + length
        val bottom = top + length
        rectF = RectF(left, top, right, bottom)
        // This rebuilds the vertical gradient from y=0 to measuredWidth on every measure.
        // gradientColors is cleared by setProgressColor(Int), so a later measure keeps the solid
        // color. TileMode.MIRROR is used beyond that range.
        if (gradientColors != null && gradientColors!!.isNotEmpty() && gradientColors!!.size > 1) {
            progressPaint.shader =
                    LinearGradient(0f,
                                   0f,
                                   0f,
                                   measuredWidth.toFloat(),
                                   gradientColors!!,
                                   null,
                                   Shader.TileMode.MIRROR)
        }
    }

    /**
     * Set the color of the background progress bar
     * @param color default Color.LTGRAY
     */
    fun setBackColor(@ColorRes color: Int) {
        // color is a resource id, not a color int.
        backPaint.color = ContextCompat.getColor(context, color)
        invalidate()
    }

    /**
     * Set the background progress width, the default is 5px
     * @param width
     */
    fun setBackWidth(width: Float) {
        // The ring inset is computed only in onMeasure. invalidate does not remeasure, so the
        // inset changes only after the next layout.
        backPaint.strokeWidth = width
        invalidate()
    }

    /**
     * Set the color of the user's progress bar, it will clear the gradient shader
     * @param color default Color.BLUE
     */
    fun setProgressColor(@ColorRes color: Int) {
        progressPaint.color = ContextCompat.getColor(context, color)
        progressPaint.shader = null
        gradientColors = null
        invalidate()
    }

    /**
     * Set the width of the user progress bar, the default is 10px
     * @param width
     */
    fun setProgressWidth(width: Float) {
        progressPaint.strokeWidth = width
        invalidate()
    }

    /**
     * Set the color of the user's progress bar, and apply the gradient color.
     * The color array must hold 2 or more colors; otherwise nothing changes.
     * @param colorArray color array
     */
    fun setProgressColor(colorArray: IntArray?) {
        // Entries are color resource ids, resolved one by one. Before the first measure,
        // measuredWidth is 0, so the gradient is degenerate until onMeasure rebuilds it.
        if (colorArray != null && colorArray.size >= 2) {
            gradientColors = IntArray(colorArray.size)
            for (i in colorArray.indices) {
                gradientColors!![i] = ContextCompat.getColor(context, colorArray[i])
            }
            gradientColors?.let {
                val shader =
                    LinearGradient(0f, 0f, 0f, measuredWidth.toFloat(), it,
                                   null,
                                   Shader.TileMode.MIRROR)
                progressPaint.shader = shader
                invalidate()
            }
        }
    }
}
