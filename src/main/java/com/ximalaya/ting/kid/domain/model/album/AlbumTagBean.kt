/*
 * Kept tag record; tagName defaults to empty, but tagId must be passed.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class AlbumTagBean(
    val tagName: String? = "",
    val tagId: Long?
)
