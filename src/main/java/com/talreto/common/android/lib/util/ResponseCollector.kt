/*
 * Unwraps Retrofit responses inside a flow. A successful response with a body is logged and its
 * body is emitted downstream. A null body or an unsuccessful response becomes a ResponseException.
 */
package com.talreto.common.android.lib.util

import com.talreto.common.android.lib.exception.ResponseException
import com.talreto.common.android.lib.network.NetworkUtils
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response

/**
 * 尝试获取 [Response.body]
 */
class ResponseCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<Response<T>> {
    override suspend fun emit(value: Response<T>) {
        if (value.isSuccessful) {
            val body = value.body() ?: throw ResponseException(errMsg = "response.body() is null")
            // 打印 log
            value.raw().request().url().url().toString().let { url ->
                getApiLogger()?.log(url, body)
            }
            collector.emit(body)
        } else {
            val code = value.code()
            // When an API logger is set, the message is its format of URL, code and status
            // message, or empty if format returns null. Otherwise the error body is read and
            // NetworkUtils turns it into a message and a code.
            if (getApiLogger() != null) {
                throw ResponseException(code, getApiLogger()?.format(value.raw().request().url().url().toString(), code, value.message()) ?: "")
            } else {
                val msg = value.errorBody()?.string() ?: throw ResponseException(errMsg = "response.errorBody() is null")
                throw ResponseException(code, NetworkUtils.getErrorMessage(code, msg), NetworkUtils.parseResponseCode(msg))
            }
        }
    }
}
