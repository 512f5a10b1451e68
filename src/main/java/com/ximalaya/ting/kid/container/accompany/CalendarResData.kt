/*
 * Kept record carrying one integer authorized field; @Keep stops shrinking from renaming or
 * removing it.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class CalendarResData(
        val authorized: Int
)
