/*
 * Kept record with album id, track id and an openPlayerPage flag; all three are required and
 * non-null.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class WebPlayParamsBean(
        val albumId: Long,
        val trackId: Long,
        val openPlayerPage: Boolean
)
