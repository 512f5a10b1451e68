/*
 * Envelope pairing a message and numeric return code with an ExampleUploadResult payload.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult

data class ExamplePostWrapper(
    val msg: String = "",
    val ret: Long = 0L,
    val data: ExampleUploadResult
)
