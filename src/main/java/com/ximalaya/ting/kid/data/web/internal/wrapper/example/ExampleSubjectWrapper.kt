/*
 * Envelope whose payload nests the subject one level deeper, inside Data.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleSubject

data class ExampleSubjectWrapper(
    val msg: String = "",
    val ret: Long = 0L,
    val data: Data
) {
    /**
     * Wraps the subject with a success flag that defaults to true.
     */
    data class Data(
        val subject: ExampleSubject,
        val success: Boolean = true
    )
}
