/*
 * Keeps the child with id xzxing_anchor below the scan frame. Each frame change from the
 * viewfinder sets its top margin to the frame's bottom, e.g. 640 px for a rect ending at 640, then
 * lays out again. Null rects and calls before inflation finishes are ignored.
 */
package com.ximalaya.ting.kid.zxing.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.ximalaya.ting.kid.zxing.R

class HelpLayoutConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), XViewfinderView.OnScanFrameChangedListener {

    private lateinit var anchorView: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        anchorView = findViewById(R.id.xzxing_anchor)!!
    }

    override fun onScanFrameChanged(framingRect: Rect?) {
        framingRect ?: return
        if (!::anchorView.isInitialized) return
        (anchorView.layoutParams as LayoutParams).apply {
            topMargin = framingRect.bottom
        }
        requestLayout()
        invalidate()
    }
}
