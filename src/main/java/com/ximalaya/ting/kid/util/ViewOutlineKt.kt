/*
 * Clips a view to a rounded rectangle whose size is read from the view each time the outline is
 * requested.
 */
package com.ximalaya.ting.kid.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

fun View.roundCorners(radius: Float) {
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            outline?.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}
