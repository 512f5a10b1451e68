/*
 * Immutable record of one album's display and status fields; as a data class, its equality,
 * hashing and copy() cover every constructor property.
 */
package com.ximalaya.ting.kid.domain.model.search

data class TagAlbum(
    val albumId: Long,
    val albumUid: Long,
    val coverPath: String,
    val isFinished: Int,
    val isRead: Boolean,
    val offset: Int,
    val playCount: Int,
    val shortIntro: String,
    val title: String,
    val trackCount: Int,
    val vipType: Int,
    val isSubscribe: Boolean,
    val isClass: Boolean,
    val actionType: Int,
    val action: String,
    val albumType: Int,
    val signType: Int,
    val labelType: Int
)
