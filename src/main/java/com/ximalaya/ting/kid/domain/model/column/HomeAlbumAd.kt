package com.ximalaya.ting.kid.domain.model.column

/**
 * 首页专辑推荐
 */
data class HomeAlbumAd(
    val cover: String,
    val name: String,
    val label: String,
    val linkUrl: String
)
