/*
 * Draws a badge over the children of a FrameLayout: either a plain dot or a box holding a count
 * capped at 99, shown only while the count is above zero. XML attributes set the key, alignment,
 * offsets, size and colors. The key ties the view to BadgeManager: it is bound on attach or key
 * change and unbound on detach or key change. Counts arrive through onBadgeUpdate, which triggers
 * a redraw. The badge rectangle is placed with Gravity inside the measured bounds, in onMeasure
 * for the dot and in dispatchDraw for the number form.
 */
package com.ximalaya.ting.kid.badge.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.ximalaya.ting.kid.badge.BadgeManager
import com.ximalaya.ting.kid.badge.IBadgeView
import com.ximalaya.ting.kid.badge.R

class BadgeFrameLayout constructor(
    context: Context, attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet), IBadgeView {
    /**
     * Key registered with BadgeManager; a null or empty key is never bound.
     */
    private var badgeKey: String? = null
    /**
     * Pixel adjustments passed to Gravity.apply, read from badgeXAdj and badgeYAdj.
     */
    private var xOffset: Int = 0
    private var yOffset: Int = 0
    /**
     * Gravity flags that place the badge inside the view's bounds.
     */
    private var align = 0
    /**
     * Last count delivered by onBadgeUpdate; nothing is drawn while it is zero or negative.
     */
    private var badgeCount = 0
    /**
     * When false the badge is a dot of the given radius; when true the count is drawn inside a
     * filled box.
     */
    private var numberEnabled = false
    private var radius = dpToPx(4f)
    private var badgeColor = Color.parseColor("#FFFF5F5F")
    private var numberTextSize = dpToPx(12f)
    private var numberTextColor = Color.WHITE

    /**
     * One paint serves for both the badge fill and the number text, so its color is set again
     * before each draw.
     */
    private val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    /**
     * Scratch rects reused on every measure and draw: contentRect holds the view's bounds,
     * badgeRect the placed badge, and textBounds the measured count text.
     */
    private val contentRect = Rect()
    private val badgeRect = Rect()
    private val textBounds = Rect()

    private fun dpToPx(d: Float): Int {
        // Rounds to the nearest pixel, for example 4dp at density 1.5 gives 6.0 + 0.5 = 6.5,
        // truncated to 6.
        return (d * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    init {
        readAttributes(attributeSet)
    }

    private fun readAttributes(attributeSet: AttributeSet?) {
        context.obtainStyledAttributes(attributeSet, R.styleable.BadgeFrameLayout).also { a ->
            a.length().also { length ->
                if (length > 0) {
                    // Walks only the attributes actually present, using getIndex to map each
                    // position to its styleable index, so unset attributes keep the defaults
                    // above.
                    var ix = 0
                    while (true) {
                        val i = ix + 1
                        val index = a.getIndex(ix)
                        when (index) {
                            R.styleable.BadgeFrameLayout_badgeAlign -> {
                                align = a.getInt(index, align)
                            }
                            R.styleable.BadgeFrameLayout_badgeKey -> {
                                badgeKey = a.getString(index)
                            }
                            R.styleable.BadgeFrameLayout_badgeRadius -> {
                                radius = a.getDimensionPixelSize(index, radius)
                            }
                            R.styleable.BadgeFrameLayout_badgeColor -> {
                                badgeColor = a.getColor(index, badgeColor)
                            }
                            R.styleable.BadgeFrameLayout_badgeNumberEnable -> {
                                numberEnabled = a.getBoolean(index, numberEnabled)
                            }
                            R.styleable.BadgeFrameLayout_badgeNumberTextSize -> {
                                numberTextSize = a.getDimensionPixelSize(index, numberTextSize)
                            }
                            R.styleable.BadgeFrameLayout_badgeNumberTextColor -> {
                                numberTextColor = a.getColor(index, numberTextColor)
                            }
                            R.styleable.BadgeFrameLayout_badgeXAdj -> {
                                xOffset = a.getDimensionPixelSize(index, xOffset)
                            }
                            R.styleable.BadgeFrameLayout_badgeYAdj -> {
                                yOffset = a.getDimensionPixelSize(index, yOffset)
                            }
                            else -> {
                            }
                        }
                        // Stops after the last present attribute; length was checked above, so at
                        // least one pass runs.
                        if (i >= length) {
                            break
                        }
                        ix = i
                    }
                }
            }
        }.also {
            it.recycle()
            // The text size is applied only after all attributes are read, so badgeNumberTextSize
            // takes effect.
            textPaint.textSize = numberTextSize.toFloat()
        }

        // Binds the key read from XML through the same path callers use.
        setBadgeKey(badgeKey)
    }

    /**
     * Declared after the init block, so it is not yet set while readAttributes runs; only
     * dispatchDraw reads it.
     */
    private val padding = dpToPx(4f)

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the badge sits on top of them.
        super.dispatchDraw(canvas)
        if (badgeCount <= 0) return

        if(!numberEnabled) {
            textPaint.color = badgeColor
            // Uses the badgeRect computed in onMeasure; the number form computes its own below.
            canvas?.drawCircle(badgeRect.centerX().toFloat(), badgeRect.centerY().toFloat(), radius.toFloat(), textPaint)
        }
        else {
            // Counts above 99 show as 99, so the text is always one or two digits.
            val text = badgeCount.coerceIn(0, 99).toString()
            textPaint.getTextBounds(text, 0, text.length, textBounds)

            // Both sizes derive from the text height: with an 8px padding and 16px-high text, one
            // digit gives a 32x32 square and two digits a 48x32 box.
            val width = if(text.length==1) {
                textBounds.height() + 2 * padding
            } else {
                textBounds.height() + 2 * padding + 2 * padding
            }
            val height = textBounds.height() + 2 * padding

            // Placement is redone on every draw because the box size depends on the current text.
            contentRect[0, 0, measuredWidth] = measuredHeight
            Gravity.apply(align, width, height, contentRect, xOffset, yOffset, badgeRect)
            textPaint.color = badgeColor

            if(text.length == 1) {
                // The corner radius is half the height, so the square becomes a circle and the
                // wider box a shape with round ends.
                canvas?.drawCircle(badgeRect.centerX().toFloat(), badgeRect.centerY().toFloat(), (height shr 1).toFloat(), textPaint)
            } else {
                val rectF = RectF()
                rectF.set(badgeRect)
                canvas?.drawRoundRect(rectF, (height shr 1).toFloat(), (height shr 1).toFloat(), textPaint)
            }

            // Centers the text bounds in the badge; the text is drawn with its baseline at the
            // badge bottom minus the vertical margin.
            val x = (badgeRect.width() - textBounds.width()) shr 1
            val y = (badgeRect.height() - textBounds.height()) shr 1
            textPaint.color = numberTextColor

            val left = badgeRect.left + x
            val bottom = badgeRect.bottom - y

            canvas?.drawText(text, left.toFloat(), bottom.toFloat(), textPaint)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding on attach lets a view re-added after a detach receive updates again.
        badgeKey?.also {
            if (it.isNotEmpty())
                BadgeManager.bindBadgeView(it, this)
        }

    }

    override fun onBadgeUpdate(key: String, badges: Int) {
        // Skips the redraw when the count is unchanged.
        if(this.badgeCount == badges) return
        this.badgeCount = badges
        invalidate()
    }

    override fun onDetachedFromWindow() {
        // Mirrors the bind in onAttachedToWindow, unbinding before the superclass handles the
        // detach.
        badgeKey?.also {
            if (it.isNotEmpty())
                BadgeManager.unbindBadgeView(it, this)
        }
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the dot form is placed here, as a box of side 2 * radius; the number form is placed
        // in dispatchDraw.
        if(!numberEnabled) {
            contentRect[0, 0, measuredWidth] = measuredHeight
            Gravity.apply(align, radius shl 1, radius shl 1, contentRect, xOffset, yOffset, badgeRect)
        }
    }

    /**
     * Always unbinds this view from the current key. A null or empty key leaves the stored key
     * unchanged and unbound.
     */
    fun setBadgeKey(key: String?) {
        this.badgeKey?.also {
            if (it.isNotEmpty())
                BadgeManager.unbindBadgeView(it, this)
        }
        key?.also {
            if (it.isNotEmpty()) {
                // The new key is stored and bound only when it is non-empty.
                this.badgeKey = it
                BadgeManager.bindBadgeView(it, this)
            }
        }
    }

}
