/*
 * Envelope pairing a message and return code with an ExampleSubjectCampSignInfo payload; only data
 * lacks a default.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleSubjectCampSignInfo

data class ExampleSubjectCampSignInfoWrapper(
    val msg: String = "",
    val ret: Long = 0L,
    val data: ExampleSubjectCampSignInfo
)
