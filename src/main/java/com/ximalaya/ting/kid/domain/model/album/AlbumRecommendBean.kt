/*
 * Holds one serializable recommended-album record whose fields are mostly nullable. Small helpers
 * derive a display label, a numeric level and a payment label, falling back to defaults on null or
 * unexpected values. The mapper copies fields into a HomeAlbum through its builder.
 */
package com.ximalaya.ting.kid.domain.model.album

import com.ximalaya.ting.kid.domain.model.common.Tag
import java.io.Serializable

data class AlbumRecommendBean(
    val action: String?,
    val actionType: Int?,
    val albumId: Long?,
    var albumRankInfoVO: AlbumDetailRankInfo?,
    val albumType: Int?,
    val albumUid: Long?,
    val coverPath: String?,
    val expireTime: Long?,
    val isAlbumTimeLimited: Boolean?,
    val isClass: Boolean?,
    val isFinished: Int?,
    val isRead: Boolean?,
    val isSampleAlbumTimeLimited: Boolean?,
    val isSubscibe: Boolean?,
    val labelType: Int?,
    val labels: List<String>?,
    val level: String?,
    val levelLabels: List<String>?,
    var position: Int,
    val playCount: Long?,
    var recSrc: String? = "",
    var recTrack: String? = "",
    val sampleAlbumExpireTime: Long?,
    val shortIntro: String?,
    val signType: String?,
    val sourceId: String?,
    val status: String?,
    val title: String?,
    val trackCount: String?,
    val userName: String?,
    val vipType: Int?,
    var index:Int? = 0,
    var currModule: String? = "",
    var contentType:Long ,
    var newTagList:List<Tag>? = listOf(),
    var tagList:List<Tag>? = listOf()
) : Serializable {
    /**
     * Maps the albumType code to a Chinese label. Codes with no branch, such as 8, and null both
     * give an empty string.
     */
    val albumTypeContent: String
        get() = when (albumType) {
            0 -> "专辑"
            1 -> "专辑+读"
            2 -> "绘本"
            3 -> "示范性课程"
            4 -> "老课程"
            5 -> "人教"
            6 -> "新的直播课"
            7 -> "1v1外教课"
            9 -> "出版物期刊"
            else -> ""
        }

    /**
     * A null level gives -1 through the elvis operator. A non-numeric level, such as "L2", makes
     * toInt throw; the swallowed exception leaves -1.
     */
    fun getLevelInt(): Int {
        var levelInt: Int = -1
        try {
            levelInt = level?.toInt() ?: -1
        } catch (ignore: Exception) {
        }
        return levelInt
    }

    /**
     * Same test as isPicBook: true only when albumType is 2.
     */
    fun isPicture() = albumType == 2

    fun isVip(): Boolean = vipType == 1

    fun isPayable(): Boolean = vipType == 2

    fun isPicBook() = albumType == 2

    /**
     * VIP is checked first, so vipType 1 gives the member label and 2 gives the single-purchase
     * label. Any other value, including null, gives the free label.
     */
    fun getTracePaymentType(): String = when {
        isVip() -> "会员"
        isPayable() -> "单购"
        else -> "免费"
    }

    /**
     * Reads from the info argument, not from this instance. Null numeric fields become 0, and a
     * non-numeric trackCount such as "abc" also gives 0. The title is set on the built object
     * rather than through the builder.
     */
    fun mapAlbumListInfoToHomeAlbum(info: AlbumRecommendBean): HomeAlbum{
        val builder = HomeAlbum.Builder()
        builder.setContentType(info.contentType.toInt())
        builder.setActionType(info.actionType?.toInt() ?: 0)
        builder.setAlbumType(info.albumType?.toInt() ?: 0)
        builder.setCoverImageUrl(info.coverPath)
        builder.setIsAlbumTimeLimited(info.isAlbumTimeLimited ?: false)
        builder.setIsSampleAlbumTimeLimited(info.isSampleAlbumTimeLimited ?: false)
        builder.setId(info.albumId ?: 0)
        builder.setLabelType(info.labelType?.toInt() ?: 0)
        builder.setNewTags(info.newTagList)
        builder.setTags(info.tagList)
        builder.setTrackCount(info.trackCount?.toIntOrNull() ?: 0)
        builder.setPlayTimes(info.playCount ?: 0)
        builder.setLevel(info.level)
        val homeAlbum = builder.build()
        homeAlbum.name = info.title
        return homeAlbum
    }
}
