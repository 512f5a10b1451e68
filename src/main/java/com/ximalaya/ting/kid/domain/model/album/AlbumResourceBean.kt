/*
 * Record of an image URL, name and redirect URL, each defaulting to empty; @Keep stops shrinking
 * from removing or renaming it.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class AlbumResourceBean(
    val imageUrl: String? = "",
    val name: String? = "",
    val redirectUrl: String? = ""
)
