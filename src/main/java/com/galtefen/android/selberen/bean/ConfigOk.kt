/*
 * Result subtype that carries an OffLineResponse for the success case.
 */
package com.galtefen.android.selberen.bean

data class ConfigOk(val data: OffLineResponse) :
    Result()
