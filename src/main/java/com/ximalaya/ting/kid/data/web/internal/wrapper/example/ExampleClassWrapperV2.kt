/*
 * Envelope pairing a message and numeric return code with an ExampleClass payload.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleClass

data class ExampleClassWrapperV2(
    val msg: String = "",
    val ret: Long = 0L,
    val data: ExampleClass
)
