/*
 * Holds a link, a note and an optional YellowBarsButtonBean; all three may be null.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class YellowBarsBean(
        val link: String? = "",
        val note: String? = "",
        val yellowBarsButton: YellowBarsButtonBean? = null
)
