/*
 * Envelope whose nested payload carries an error code, a success flag and units.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.ximalaya.ting.kid.domain.model.example.ExampleUnit

data class ExampleUnitsWrapperV2(
    val msg: String = "",
    val ret: Long = 0L,
    val data: ExampleUnitsData
) {

    /**
     * success defaults to false, and units is nullable with no default, unlike the other two
     * fields.
     */
    data class ExampleUnitsData(
        val errorCode: Int = 0,
        val success: Boolean = false,
        val units: List<ExampleUnit>?
    )

}
