/*
 * Stores objects as Gson JSON strings in a multi-process MMKV instance. decode returns null when
 * the key is missing or parsing fails. encode only logs its errors.
 */
package com.ximalaya.ting.kid.util

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object AccountStorage {


    private var storage: MMKV? = MMKV.mmkvWithID("key_account_storage", MMKV.MULTI_PROCESS_MODE)

    fun <T> decode(key: String, clz: Class<T>): T? {
        return try {
            // A missing key gives a null string, and Gson returns null for null input.
            Gson().fromJson(storage?.decodeString(key), clz)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    fun getStorage(): MMKV? {
        return storage
    }

    fun encode(key: String, any: Any) {
        try {
            storage?.encode(key, Gson().toJson(any))
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
