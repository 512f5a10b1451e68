/*
 * Supplies the six playback speed choices and maps each speed to its icon drawable.
 */
package com.ximalaya.ting.kid.util

import com.miroria.pad.tingkid.R

object PlaybackSpeeds {

    fun getSpeedOptions(): List<Float> {
        return listOf(0.5F, 0.75F, 1.0F, 1.25F, 1.50F, 2.0F)
    }

    /**
     * Speeds are matched by exact float equality; any value outside the first five, 2.0 included,
     * falls back to the 2.0x icon.
     */
    fun getSpeedIconRes(s: Float): Int {
        return when {
            s == 0.5F -> R.drawable.ic_speed2_0_5x_25p
            s == 0.75F -> R.drawable.ic_speed2_0_75x_25p
            s == 1.0F -> R.drawable.ic_speed2_1_0x_25p
            s == 1.25F -> R.drawable.ic_speed2_1_25x_25p
            s == 1.5F -> R.drawable.ic_speed2_1_5x_25p
            else -> R.drawable.ic_speed2_2_0x_25p
        }
    }
}
