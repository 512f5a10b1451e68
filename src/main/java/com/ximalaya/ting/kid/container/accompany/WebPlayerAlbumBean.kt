/*
 * Kept record with album and track ids as nullable strings; iconUrl and albumName default to empty
 * strings.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class WebPlayerAlbumBean(
        val albumId: String?,
        val trackId: String?,
        val iconUrl: String? = "",
        val albumName: String? = ""
)
