/*
 * Serializable ranking record whose fields are all non-null, unlike the nullable ones in
 * AlbumRankBean.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class AlbumRankInfo(
    val contentId: Int,
    val isInRank: Boolean,
    val rankName: String,
    val rankType: Int,
    val ranking: Int
) : Serializable
