/*
 * Bundles album detail, ranking, sharing, tag lists, resource and banner data with purchase and
 * blacklist flags in one value.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

/**
 * Nested parts default to null and tag lists to empty, but the four Booleans and
 * whetherHasBulletScreen have no default, so callers must supply them.
 */
@Keep
data class AlbumDetailsInfo(
        val abtestInfo: ABTestInfo? = null,
        val abilityDetailTags: List<AlbumTagBean>? = emptyList(),
        val albumDetail: AlbumDetailsBean? = null,
        val albumShareActivity: AlbumShareBean? = null,
        val albumRankInfo: AlbumRankBean? = null,
        val headShowDetailTags: List<AlbumTagBean>? = emptyList(),
        val isPurchased: Boolean,
        val isSinglePurchased: Boolean,
        val inAlbumBlackList:Boolean,
        val resourceVO: AlbumResourceBean? = null,
        val readRankInfo: AlbumReadRankInfo? = null,
        val simpleKnowledge: SimpleKnowledgeBean? = null,
        val yellowBarsVO: YellowBarsBean? = null,
        val whetherHasBulletScreen:Int,
        val isSpecialStyleSemiFloatingLayer: Boolean,
) {
}
