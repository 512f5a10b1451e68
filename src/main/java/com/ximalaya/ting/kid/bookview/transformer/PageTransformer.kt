/*
 * Contract for drawing a page's snapshot bitmap onto a canvas by position and drag factor, with an
 * on/off switch.
 */
package com.ximalaya.ting.kid.bookview.transformer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

interface PageTransformer {

    fun transform(
        page: View,
        canvas: Canvas,
        bitmap: Bitmap,
        position: Float,
        pageDragFactor: Float
    )

    fun setEnabled(isEnabled: Boolean)

}
