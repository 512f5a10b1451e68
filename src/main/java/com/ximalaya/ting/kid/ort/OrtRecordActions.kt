/*
 * Exposes two fixed action strings, one for a granted recording outcome and one for a denied one,
 * through static getters.
 */
package com.ximalaya.ting.kid.ort

object OrtRecordActions {

    private val recordGrantedAction = "ORT_RECORD_GRANTED"

    private val recordDeniedAction = "ORT_RECORD_DENIED"

    @JvmStatic
    fun getRecordGrantedAction(): String {
        return recordGrantedAction
    }

    @JvmStatic
    fun getRecordDeniedAction(): String {
        return recordDeniedAction
    }

}
