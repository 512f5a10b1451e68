/*
 * Holds a regular and a VIP price as nullable Long values.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class AlbumPriceBean(
        val rmbPrice: Long?,
        val vipRmbPrice: Long?
)
