/*
 * Holds one album entry with rank info, integer type codes, counts, level labels and Tag list.
 * Because it is Serializable, AlbumRankInfo and Tag must also be Serializable for Java
 * serialization of an instance to succeed.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class QueryAlbum(
        val albumId: Int,
        val albumRankInfo: AlbumRankInfo,
        val albumType: Int,
        val coverPath: String,
        val labelType: Int,
        val level: String,
        val levelLabels: List<String>,
        val payType: Int,
        val playCount: Int,
        val sourceId: Int,
        val subtitle: String,
        val tags: List<Tag>,
        val title: String
) : Serializable {
}
