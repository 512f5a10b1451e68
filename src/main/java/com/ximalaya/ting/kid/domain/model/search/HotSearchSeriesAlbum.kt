/*
 * Serializable hot-search series entry: display texts and a content-type code over a nullable
 * album list.
 */
package com.ximalaya.ting.kid.domain.model.search

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class HotSearchSeriesAlbum(
    val backgroudImg: String? = "",
    val contentType: Int,
    val remark: String? = "",
    val title: String? = "",
    val list: List<SearchAlbum>?
) : Serializable
