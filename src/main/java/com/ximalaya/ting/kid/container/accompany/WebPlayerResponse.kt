/*
 * Holds a web player reply with its return code, message and optional payload.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class WebPlayerResponse(
    val ret: Int = 0,
    val msg: String? = "",
    val data: WebPlayerBean?
)
