/*
 * Implements the permission key-value store with a private SharedPreferences file named
 * xpermission, opened lazily on the first get or put; put writes asynchronously through apply.
 */
package com.ximalaya.ting.kid.permission.core

import android.content.Context
import android.content.SharedPreferences

class XPermissionSharedPreferenceKVStore(val context: Context) : IPermissionKVStore {

    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("xpermission", Context.MODE_PRIVATE) }

    override fun get(key: String, def: Long): Long {
        return preferences.getLong(key, def)
    }

    override fun put(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }
}
