/*
 * Stores and reads Long values by String key, with a caller-supplied default.
 */
package com.ximalaya.ting.kid.permission.core

/**
 * 基础key-value存储的接口
 */
interface IPermissionKVStore {

    fun get(key: String, def: Long): Long

    fun put(key: String, value: Long)

}
