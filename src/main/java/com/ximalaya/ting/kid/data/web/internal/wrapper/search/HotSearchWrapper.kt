/*
 * Maps one hot-search album entry onto the domain HotSearch, copying each field by name. Every
 * constructor parameter defaults to an empty string or zero.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.search.HotSearch

internal data class HotSearchWrapper(
    val albumCover: String = "",
    val albumId: Long = 0,
    val albumIntro: String = "",
    val albumTitle: String = "",
    val labelType: Int = 0,
    val albumType: Int = 0
) : Convertible<HotSearch> {

    override fun convert(): HotSearch {
        return HotSearch(
            albumCover = albumCover,
            albumId = albumId,
            albumIntro = albumIntro,
            albumTitle = albumTitle,
            labelType = labelType,
            albumType = albumType
        )
    }

}
