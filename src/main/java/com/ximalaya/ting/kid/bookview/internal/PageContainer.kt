/*
 * Renders its first child into an offscreen RGB_565 bitmap on every draw and hands that bitmap to
 * a PageTransformer, which paints it onto the real canvas using the page position and the book
 * view's drag factor. Callers must assign pageTransformer and bookView before the first visible
 * draw; setPosition then drives redraws. The bitmap persists in tempBitmap across frames, is
 * replaced when the container size changes and is recycled on detach.
 */
package com.ximalaya.ting.kid.bookview.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.ximalaya.ting.kid.bookview.BookView
import com.ximalaya.ting.kid.bookview.transformer.PageTransformer

internal class PageContainer : FrameLayout {

    /**
     * Read unconditionally in dispatchDraw once size is nonzero and position lies in [-1, 1], so
     * it must be set before then, as must bookView.
     */
    lateinit var pageTransformer: PageTransformer

    lateinit var bookView: BookView

    var tempBitmap: Bitmap? = null

    private var position: Float = 1f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    fun setPosition(position: Float) {
        this.position = position
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!(width > 0 && height > 0)) {
            return
        }
        // A position such as 1.5 draws nothing at all, not even the children, because
        // super.dispatchDraw is never called.
        if (position > 1 || position < -1) {
            return
        }
        // The bitmap is created at the size of the first non-empty draw, and reused for
        // every later frame until detach or until the container size changes.
        var bitmap = tempBitmap
        if (bitmap != null && (bitmap.width != width || bitmap.height != height)) {
            bitmap.recycle()
            bitmap = null
        }
        if (bitmap == null) {
            bitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            tempBitmap = bitmap
            Log.w("PicTAG", "dispatchDraw() createBitmap " + width + " " + height)
        }

        val bitmapCanvas = Canvas(bitmap)
        // Only the child at index 0 is captured, so it must exist; any further children never
        // reach the screen.
        getChildAt(0).draw(bitmapCanvas)

        pageTransformer.transform(this, canvas, bitmap!!, position, bookView.pageDragFactor)
    }

    override fun onDescendantInvalidated(child: View, target: View) {
        super.onDescendantInvalidated(child, target)
        // Invalidating this container makes dispatchDraw re-render the snapshot whenever any
        // descendant changes.
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tempBitmap?.recycle()
        tempBitmap = null
        Log.d("PicTAG", "onDetachedFromWindow() clearBitmap")
    }
}
