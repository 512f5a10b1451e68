/*
 * Kept single-field record whose secondPageClosed value defaults to 1 when it is omitted.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class PageDidShowInfo(
        val secondPageClosed: Int = 1
)
