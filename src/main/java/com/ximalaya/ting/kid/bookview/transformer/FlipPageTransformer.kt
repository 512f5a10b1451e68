/*
 * Renders a page-flip effect by drawing a page's bitmap onto a canvas according to its pager
 * position, with the left or right half rotated in 3D about the vertical center line. Positions
 * outside -1..1 hide the page, and translationX cancels the pager's sideways slide so the page
 * stays in place. The shared Camera and the canvas are saved at the start of each transform and
 * restored at the end, so rotations and clips do not carry over between calls. After
 * setEnabled(false), every visible position is drawn as the flat bitmap.
 */
package com.ximalaya.ting.kid.bookview.transformer

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import kotlin.math.min

internal class FlipPageTransformer : PageTransformer {
    private val bitmapPaint = Paint().apply { isAntiAlias = true }
    private val shadowPaint = Paint().apply { color = Color.parseColor("#22000000") }
    /**
     * XOR clears the result where this draw and what is already on the canvas are both opaque.
     */
    private val xferPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    }

    /**
     * Adds anti-aliasing and bitmap filtering to every draw, smoothing the edges of rotated
     * bitmaps.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val camera = Camera().apply { setLocation(0f, 0f, -45f) }
    private var enabled = true

    override fun setEnabled(isEnabled: Boolean) {
        this.enabled = isEnabled
    }

    override fun transform(
        page: View,
        canvas: Canvas,
        bitmap: Bitmap,
        position: Float,
        pageDragFactor: Float
    ) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }

        page.alpha = 1f
        if (position == -1f || position == 1f) {
            page.translationX = 0f
        } else {
            // Example: at position 0.3 on a 1000px page the translation is -300, offsetting the
            // pager's shift.
            page.translationX = -position * page.width
        }

        camera.save()
        canvas.save()
        canvas.drawFilter = drawFilter

        val cx = page.width.toFloat()
        val cy = page.height.toFloat()
        if (!enabled) {
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        } else if (position == 0f || position == -1f || position == 1f) {
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        } else if (position.toDouble() >= 0.5) {
            // 只绘制右半边
            canvas.clipRect(page.width / 2, 0, page.width, page.height)
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        } else if (position > 0) {
            // 右半边保持不动，左半边绕中线翻转
            canvas.save()
            canvas.clipRect(page.width / 2, 0, page.width, page.height)
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
            // Dropping the right-half clip lets the next clip start from the full canvas; clipRect
            // only narrows, so two disjoint clips in one state would leave nothing drawable.
            canvas.restore()

            // Example: with pageDragFactor 0.5, position 0.25 gives fraction 0.5 and a 45 degree
            // turn.
            val fraction = min(position / pageDragFactor, 1f)
            canvas.clipRect(0, 0, page.width / 2, page.height)
            // The camera rotates about the origin, so the origin moves to the center line and the
            // bitmap is drawn shifted back by half the width.
            canvas.translate(cx / 2, 0f)
            camera.rotateY(90 * fraction)
            camera.applyToCanvas(canvas)
            canvas.drawBitmap(bitmap, -cx / 2, 0f, bitmapPaint)

            // The shadow is limited by the clip to the rotated half and appears only once position
            // passes 0.1.
            if(position > 0.1f) {
                canvas.drawRect(-cx / 2, 0f, cx / 2, cy, shadowPaint)
            }
        } else if (position < -0.95) {
            // 这个范围内不绘制
        } else if (position < -0.5) {
            // 左半边从 270 度翻回 360 度
            canvas.save()
            // Example: with pageDragFactor 1, position -0.75 gives fraction 0.25 and a rotation of
            // 292.5 degrees.
            val fraction = min(1 + position / pageDragFactor, 1f)
            canvas.clipRect(0, 0, page.width / 2, page.height)
            canvas.translate(cx / 2, 0f)
            camera.rotateY((270 + 90 * fraction))
            camera.applyToCanvas(canvas)
            canvas.drawBitmap(bitmap, -cx / 2, 0f, bitmapPaint)
            canvas.restore()

            // 再用 XOR 画笔绘制左半边
            canvas.clipRect(0, 0, page.width / 2, page.height)
            // Drawn flat with the XOR paint over the rotated left half already on the canvas.
            canvas.drawBitmap(bitmap, 0f, 0f, xferPaint)
        } else if (position < 0) {
            // 左半边保持不动，右半边绕中线翻转
            canvas.save()
            canvas.clipRect(0, 0, page.width / 2, page.height)
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
            canvas.restore()

            // Mirror of the positive case: position -0.25 with pageDragFactor 0.5 turns the right
            // half by -45 degrees.
            val fraction = min(-position / pageDragFactor, 1f)
            canvas.clipRect(page.width / 2, 0, page.width, page.height)
            canvas.translate(cx / 2, 0f)
            camera.rotateY(-90 * fraction)
            camera.applyToCanvas(canvas)
            canvas.drawBitmap(bitmap, -cx / 2, 0f, bitmapPaint)

            if(position < -0.1f) {
                canvas.drawRect(-cx / 2, 0f, cx / 2, cy, shadowPaint)
            }
        } else {
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        }
        // Restoring both undoes this call's rotation, clips, translation and draw filter before
        // the next page.
        camera.restore()
        canvas.restore()
    }
}
