/*
 * Holds an error's numeric code and message, as nested in ResponseInfo.
 */
package com.talreto.common.android.lib.network

data class ErrorInfo(val code: Int, val message: String)
