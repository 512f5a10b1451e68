/*
 * Follows the same flow as SupportPermissionFragment, but on the platform Fragment. Builder calls
 * go to a PermissionRequestHelper, the system request uses the helper's code, and a request made
 * before the fragment is added waits in pendingRequest until attach.
 */
package com.ximalaya.ting.kid.permission.core

import android.app.Activity
import android.app.Fragment
import android.os.Build
import android.content.Context
import com.ximalaya.ting.kid.permission.OnPermissionRequestCallback

/**
 * Headless platform fragment that asks for runtime permissions on behalf of a plain Activity.
 */
@Suppress("DEPRECATION")
class XPermissionLegacyImpl : Fragment(), IXPermission {

    /**
     * The platform Fragment's requestPermissions exists only from API 23, so older versions skip
     * the call.
     */
    private val helper = PermissionRequestHelper {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(it, PermissionRequestHelper.REQUEST_CODE)
    }

    override fun automaticCheck(): IXPermission {
        helper.automaticCheck()
        return this
    }

    override fun permissions(vararg permissions: String): IXPermission {
        helper.permissions(permissions)
        return this
    }

    /**
     * Set when request() comes before the add transaction has attached this fragment; run on
     * attach.
     */
    private var pendingRequest: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both attach callbacks run the deferred request. It is cleared after the first run, so
        // whichever callback fires second finds nothing left to run.
        pendingRequest?.invoke()
        pendingRequest = null
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        pendingRequest?.invoke()
        pendingRequest = null
    }

    private fun runAttached(action: () -> Unit) {
        // A second request made before attach replaces the first deferred one.
        if (isAdded) action() else pendingRequest = action
    }

    override fun request(whenDone: (grantedAll: Boolean, grantedPermissions: List<String>, deniedPermissions: List<String>) -> Unit) {
        // activity is read when the action runs, so a deferred request sees the host activity
        // rather than the one present at call time.
        runAttached { helper.request(activity, whenDone) }
    }

    override fun request(callback: OnPermissionRequestCallback) {
        runAttached { helper.request(activity, callback) }
    }

    override fun hasPermissions(vararg permission: String): Boolean {
        // Passes activity straight through, so the answer depends on the fragment being attached
        // at the time of the call.
        return helper.hasPermissions(activity, permission)
    }

    override fun overlayPermissionTips(overlayTips: Map<String, Pair<String, String>>): IXPermission {
        helper.overlayPermissionTips(overlayTips)
        return this
    }

    override fun canDrawOverlays(): Boolean {
        return helper.canDrawOverlays(activity)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionRequestHelper.REQUEST_CODE) {
            // Only results carrying the helper's request code reach the helper.
            helper.onRequestPermissionsResult(activity, permissions)
        }
    }
}
