/*
 * Kept record pairing a source string with a pad-device flag; neither field has a default.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class PageParamsInfo(
        val source: String,
        val isPadDevice: Boolean
)
