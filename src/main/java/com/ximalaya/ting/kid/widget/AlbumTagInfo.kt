/*
 * Holds the display fields for an album tag; every field except cover has a default, so a caller
 * can pass cover alone.
 */
package com.ximalaya.ting.kid.widget

data class AlbumTagInfo(
    val cover: String?,

    val isPicture: Boolean? = false,

    val level: Int? = 0,

    val playTimes: Long? = 0L,

    val labelType: Int? = 0,

    val isOutOfStock: Boolean? = false,

    val isRead: Boolean? = false,

    val limitTitle: CharSequence? = "",
//  是否显示金边边框
    val showGoldBorder: Boolean = false
)
