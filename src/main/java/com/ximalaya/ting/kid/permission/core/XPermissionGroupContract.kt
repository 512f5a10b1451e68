/*
 * Maps single permissions to their permission group, filled once in the constructor. Only the
 * storage group is registered, holding its read and write external storage permissions, and only
 * on API 23 or later. Below that level both maps stay empty, so getGroupOf returns null for every
 * name, just as it does for any permission that is not registered.
 */
package com.ximalaya.ting.kid.permission.core

import android.content.Context
import android.os.Build

class XPermissionGroupContract(context: Context) {

    /**
     * Map<String, List<String>>
     * android.permission-group.STORAGE : [ android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE ]
     */
    private val permissionGroups = mutableMapOf<String, List<String>>()

    /**
     * Map<String, String>
     * android.permission.READ_EXTERNAL_STORAGE : android.permission-group.STORAGE
     */
    private val permissionGroupOf = mutableMapOf<String, String>()

    init {
        initGroups()
    }

    private fun initGroups() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        permissionGroups["android.permission-group.STORAGE"] = listOf(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        permissionGroupOf["android.permission.READ_EXTERNAL_STORAGE"] = "android.permission-group.STORAGE"
        permissionGroupOf["android.permission.WRITE_EXTERNAL_STORAGE"] = "android.permission-group.STORAGE"
    }

    fun getGroupOf(itemName: String): String? {
        return permissionGroupOf[itemName]
    }
}
