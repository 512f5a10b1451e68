/*
 * Models the reply to an answer submission: a message, a return code and an optional payload
 * holding a stars count.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

/**
 * 提交答案的包装数据
 */
data class PostAnswersResultWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data? = null

    ) {
    data class Data(
        val stars: Int
    )
}
