/*
 * Result subtype that carries a Throwable for the failure case.
 */
package com.galtefen.android.selberen.bean

data class ConfigFail(
    val throwable: Throwable
) : Result()
