/*
 * Holds either a possibly null offline response or the thrown error.
 */
package com.galtefen.android.selberen.bean

sealed class Result {
    class Success(val result: OffLineResponse?) : Result()  //得到响应
    class Error(val ex: Throwable) : Result()  //得到异常
}
