/*
 * Shares one default Gson instance for parsing JSON into a given class and serializing any value.
 */
package com.talreto.common.android.lib.util

import com.google.gson.Gson

object GsonHelper {
    private val gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    fun toJson(any: Any?): String {
        return gson.toJson(any)
    }
}
