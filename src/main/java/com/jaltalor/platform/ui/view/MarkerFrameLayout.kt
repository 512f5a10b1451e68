/*
 * A FrameLayout that draws a white-text badge near its top-right corner whenever marker text is
 * set. The badge is a TextView that is never added as a child. onMeasure measures it with no
 * constraint, onLayout places it at 0,0 at its measured size, and dispatchDraw paints it over the
 * children through a canvas translation. setMarkerText changes the text and requests layout, so
 * the badge is measured again before the next draw.
 */
package com.jaltalor.platform.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltalor.platform.dynamicpage.R

/**
 * 标题背景角标FrameLayout
 */
internal class MarkerFrameLayout(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    private lateinit var mTvMarker: TextView

    private var markerText: String? = null
    private var offsetX = 0
    private var offsetY = 0

    init {
        initMarker(attributeSet)
    }

    private fun dpToPx(dp: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (dp * scale + 0.5f).toInt()
    }

    private fun initMarker(attributeSet: AttributeSet?) {
        mTvMarker = TextView(context).apply {
            setBackgroundResource(R.drawable.bg_nav_corner)
            setTextColor(Color.WHITE)
            setPadding(10, 10, 10, 10)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        offsetX = dpToPx(20F)
        // With these offsets the badge's right edge sits 20dp past the layout's right edge, and
        // its top sits 10dp above the layout's top.
        offsetY = -dpToPx(10F)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (markerText != null && canvas != null) {
            canvas.save()
            canvas.translate(
                (width + offsetX - mTvMarker.measuredWidth).toFloat(),
                offsetY.toFloat()
            )
            mTvMarker.draw(canvas)
            canvas.restore()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mTvMarker.layout(0, 0, mTvMarker.measuredWidth, mTvMarker.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mTvMarker.measure(0, 0)
    }

    fun setMarkerText(text: String?) {
        markerText = text
        mTvMarker.text = text
        requestLayout()
    }
}
