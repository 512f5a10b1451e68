/*
 * A LinearLayout that draws a white-text badge flush with its top-right corner whenever marker
 * text is set. The badge is a TextView that is never added as a child. It is measured without
 * constraints in onMeasure and placed at 0,0 in onLayout. dispatchDraw then translates the canvas
 * so the badge's right edge meets the layout's right edge, and paints it over the children. Unlike
 * the FrameLayout variant, the badge has no added padding and no offset.
 */
package com.jaltalor.platform.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltalor.platform.dynamicpage.R

/**
 * 标题背景角标 LinearLayout
 */
internal class MarkerLinearLayout(
    context: Context,
    attributeSet: AttributeSet?
) :
    LinearLayout(context, attributeSet) {

    private lateinit var mTvMarker: TextView

    private var markerText: String? = null
    private var offsetX = 0
    private var offsetY = 0

    init {
        initMarker(attributeSet)
    }

    private fun initMarker(attributeSet: AttributeSet?) {
        mTvMarker = TextView(context).apply {
            setBackgroundResource(R.drawable.bg_nav_corner)
            setTextColor(Color.WHITE)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        offsetX = 0
        offsetY = 0
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // A null text hides the badge, but an empty string still draws its background.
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
        // A measure spec of 0 means UNSPECIFIED, so the badge takes its wrap-content size whatever
        // the parent allows.
        mTvMarker.measure(0, 0)
    }

    fun setMarkerText(text: String?) {
        markerText = text
        mTvMarker.text = text
        requestLayout()
    }
}
