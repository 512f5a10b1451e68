/*
 * Kept record holding an event name, an integer state, a float percent and an album that may be
 * null.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class WebPlayerBean(
        val event: String,
        val state: Int,
        val percent: Float,
        val album: WebPlayerAlbumBean?
)
