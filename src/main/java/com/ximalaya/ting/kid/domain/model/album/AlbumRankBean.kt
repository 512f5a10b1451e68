/*
 * Immutable ranking record for an album; rankName defaults to empty when omitted, but the other
 * fields must be passed.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class AlbumRankBean(
    val contentId: Long?,
    val isInRank: Boolean,
    val rankName: String? = "",
    val rankType: Int?,
    val ranking: Int
)
