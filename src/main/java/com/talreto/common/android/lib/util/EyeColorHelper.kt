/*
 * Produces the colour for the eye overlay: getEyeColor returns a fixed tinted colour when the
 * overlay is open and transparent otherwise, and isBlueEyeOpen reads the stored open flag.
 */
package com.talreto.common.android.lib.util

import android.graphics.Color

object EyeColorHelper {

    fun isBlueEyeOpen(): Boolean {
        val blueEyeOpen: Boolean by SharedPrefDelegate("blue_eye_open", false)
        return blueEyeOpen
    }

    fun getEyeColor(isOpen: Boolean): Int {
        return if (isOpen) computeEyeColor(30) else Color.TRANSPARENT
    }

    // A higher percentage gives a darker, more opaque overlay
    private fun computeEyeColor(percentage: Int): Int {
        val clamped = percentage.coerceIn(10, 80)
        // For 30: ratio 0.375, alpha 67, red 128, green 116, blue 37.
        val ratio = clamped.toFloat() / 80f
        val alpha = (180f * ratio).toInt()
        val red = (200f - 190f * ratio).toInt()
        val green = (180f - 170f * ratio).toInt()
        val blue = (60f - 60f * ratio).toInt()
        return Color.argb(alpha, red, green, blue)
    }
}
