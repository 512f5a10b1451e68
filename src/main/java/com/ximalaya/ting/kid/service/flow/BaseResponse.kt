/*
 * Response envelope of ret, nullable msg and data; @Keep preserves it through shrinking.
 */
package com.ximalaya.ting.kid.service.flow

import androidx.annotation.Keep

@Keep
data class BaseResponse<out T>(
    val ret: Int,
    val msg: String?,
    val data: T
)
