/*
 * Serializable recommendation data for an album, holding button settings, descriptive strings and
 * two optional lists of AlbumRecommendBean; every field is nullable, so callers must handle absent
 * values.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class AlbumRecommendInfo(
    val buttonText: String?,
    val jumpLink: String?,
    val showButton: Int?,
    val ageRange: String?,
    val albumContentCategory: String?,
    val level: String?,
    val otherUserListenAlbumList: List<AlbumRecommendBean>?,
    val highlyRecommendAlbumList: List<AlbumRecommendBean>?
) : Serializable
