/*
 * With no arguments it reports success with zero stars.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleUploadResult(
        val stars: Int = 0,
        val success: Boolean = true,
        var readResult: ExampleReadResult? = null
)
