/*
 * Kept share record; its string fields default to empty, while labelType has no default.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class AlbumShareBean(
    val content: String? = "",
    val expireTime: String? = "",
    val labelType: Int?,
    val linkUrl: String? = ""
)
