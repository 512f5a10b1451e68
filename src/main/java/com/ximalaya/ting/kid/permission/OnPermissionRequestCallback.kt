package com.ximalaya.ting.kid.permission

/**
 * A fun interface, so Kotlin callers can pass a lambda where this callback is expected.
 */
fun interface OnPermissionRequestCallback {
    /**
     * Called with the result of a permission request
     *
     * @param grantedAll Whether all permissions have been granted
     * @param grantedPermissions Permissions which have been granted
     * @param deniedPermissions Permissions which have been denied
     */
    fun onRequest(grantedAll: Boolean, grantedPermissions: List<String>, deniedPermissions: List<String>)
}
