/*
 * Generic kept envelope with ret defaulting to 0, msg defaulting to empty, and a required data
 * payload of type T.
 */
package com.ximalaya.ting.kid.container.accompany

import androidx.annotation.Keep

@Keep
data class WebBridgeResponse<T>(
        val ret: Int = 0,
        val msg: String? = "",
        val data: T
)
