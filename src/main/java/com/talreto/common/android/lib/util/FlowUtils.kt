/*
 * Helpers for running Retrofit requests as flows and reporting their errors. getFlow runs the
 * request on Dispatchers.IO and turns a null response into ApiException. It then passes each
 * Response through ResponseCollector via attemptGetResponseBody, so only bodies of successful
 * responses are emitted. Errors go through logError, which offers them to errorHandler and then
 * prints the stack trace.
 */
package com.talreto.common.android.lib.util

import com.talreto.common.android.lib.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import retrofit2.Response

private var errorHandler: ErrorCallback? = null

fun reportError(e: Throwable) {
    logError(e)
}

// ================================================================================
// region Log
// ================================================================================
private var apiLogger: Logger2? = null

fun getApiLogger(): Logger2? = apiLogger

// endregion
// ================================================================================

/**
 * 尝试获取 Response 中的 Body, 如果不是成功 Response 则抛出异常
 */
fun <T> Flow<Response<T>>.attemptGetResponseBody(): Flow<T> {
    return flow {
        val responseCollector = ResponseCollector(this)
        this@attemptGetResponseBody.collect { responseCollector.emit(it) }
    }
}

/**
 * The handler call is guarded, so an exception thrown inside it is printed and the original error
 * is still printed afterwards.
 */
private fun logError(e: Throwable) {
    // 上报错误
    try {
        errorHandler?.onError(e)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }
    // 打印错误
    e.printStackTrace()
}

fun <T> Flow<T>.doOnError(bloc: (Throwable) -> Unit): Flow<T> {
    // catch swallows the upstream error. bloc runs first, then the error is logged, and the flow
    // then completes without rethrowing.
    return catch {
        bloc(it)
        logError(it)
    }
}

fun <T> Flow<T>.doOnNext(bloc: suspend (T) -> Unit): Flow<T> {
    return onEach {
        bloc(it)
    }
}

fun <T> getFlow(request: suspend () -> Response<T>?): Flow<T> {
    return flow<Response<T>> {
        val response = request() ?: throw ApiException(errMsg = "response is null")
        emit(response)
    }.attemptGetResponseBody().flowOn(Dispatchers.IO)
}
