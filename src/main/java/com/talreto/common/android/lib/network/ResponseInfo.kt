/*
 * Envelope for a server response; Gson maps JSON status_code to statusCode and matches the other
 * fields by name.
 */
package com.talreto.common.android.lib.network

import com.google.gson.annotations.SerializedName

data class ResponseInfo<out T>(
        @SerializedName("status_code") val statusCode: Int,
        val error: ErrorInfo?,
        val data: T,
        val ret: Int?,
        val code: Int?,
        val message: String?
)
