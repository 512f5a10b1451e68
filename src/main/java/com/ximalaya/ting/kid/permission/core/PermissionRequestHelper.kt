/*
 * Holds one host fragment's permission settings and its pending callback. The builder calls
 * (permissions, automaticCheck, overlayPermissionTips) fill the fields. request() works out what
 * is missing, shows a tip if one applies, then calls the requestPermissions function it was built
 * with. The host passes the system result to onRequestPermissionsResult, which reports through the
 * stored callback. Settings stay on the instance, so a later request reuses them.
 */
package com.ximalaya.ting.kid.permission.core

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.ximalaya.ting.kid.permission.OnPermissionRequestCallback
import com.ximalaya.ting.kid.permission.config.PermissionTipsConfig

/**
 * The request logic shared by the platform fragment (XPermissionLegacyImpl) and the support
 * fragment (SupportPermissionFragment); the host fragment only issues the system request.
 */
internal class PermissionRequestHelper(private val requestPermissions: (Array<String>) -> Unit) {

    private var permissions: Array<out String> = emptyArray()
    private var automaticCheck = false
    private var overlayTips: Map<String, Pair<String, String>> = emptyMap()
    /**
     * Callback of the request that is waiting for the system result; null when nothing is pending.
     */
    private var whenDone: ((Boolean, List<String>, List<String>) -> Unit)? = null

    fun automaticCheck() {
        automaticCheck = true
    }

    fun permissions(permissions: Array<out String>) {
        this.permissions = permissions
    }

    fun overlayPermissionTips(overlayTips: Map<String, Pair<String, String>>) {
        this.overlayTips = overlayTips
    }

    fun hasPermissions(context: Context, permissions: Array<out String>): Boolean {
        // An empty array gives true, because all() holds when there are no elements.
        return permissions.all { PermissionChecker.checkPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun canDrawOverlays(context: Context): Boolean {
        // Below API 23 this reports true without asking Settings.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(context) else true
    }

    fun request(context: Context?, callback: OnPermissionRequestCallback) {
        request(context) { grantedAll, granted, denied -> callback.onRequest(grantedAll, granted, denied) }
    }

    /**
     * Already granted permissions are reported at once. With automaticCheck only the missing ones
     * go to the system prompt, otherwise all requested ones do. Below API 23 nothing is asked.
     */
    fun request(context: Context?, whenDone: (Boolean, List<String>, List<String>) -> Unit) {
        if (context == null) {
            // With no context to check against, every requested permission is reported as denied.
            whenDone(false, emptyList(), permissions.toList())
            return
        }
        val missing = permissions.filter { PermissionChecker.checkPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Example: [CAMERA, RECORD_AUDIO] with only CAMERA granted, on API 22, reports (false,
            // [CAMERA], [RECORD_AUDIO]) and never prompts.
            whenDone(missing.isEmpty(), permissions.filter { it !in missing }, missing)
            return
        }
        // Stored before any prompt so that onRequestPermissionsResult can find it.
        this.whenDone = whenDone
        val toRequest = if (automaticCheck) missing.toTypedArray() else permissions.map { it }.toTypedArray()
        val tip = findTip(context, missing)
        if (tip == null) {
            requestPermissions(toRequest)
        } else {
            // The dialog cannot be cancelled and has only an OK button, so the system request
            // follows once the tip is confirmed.
            AlertDialog.Builder(context)
                .setTitle(tip.first)
                .setMessage(tip.second)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> requestPermissions(toRequest) }
                .show()
        }
    }

    /**
     * The overlay tips given to this request come first, then the shared tips; the shared title
     * and text resources are used when no entry matches.
     */
    private fun findTip(context: Context, missing: List<String>): Pair<String, String>? {
        // The loop goes by permission, not by source. With missing [CAMERA, RECORD_AUDIO],
        // RECORD_AUDIO only in overlayTips and CAMERA only in the shared tips, the result is
        // CAMERA's shared tip.
        for (permission in missing) {
            val tip = overlayTips[permission] ?: PermissionTipsConfig.permissionTips[permission]
            if (tip != null) return tip
        }
        // The fallback needs both resources set; if either is 0, no tip is shown.
        if (PermissionTipsConfig.titleRes != 0 && PermissionTipsConfig.contentRes != 0) {
            return Pair(context.getString(PermissionTipsConfig.titleRes), context.getString(PermissionTipsConfig.contentRes))
        }
        return null
    }

    fun onRequestPermissionsResult(context: Context?, permissions: Array<out String>) {
        // With nothing pending, the result is ignored. Clearing whenDone first means a repeated
        // result cannot report twice.
        val done = whenDone ?: return
        whenDone = null
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // The outcome comes from a fresh check of every configured permission, not from the grant
        // results, so permissions granted earlier also count as granted.
        for (permission in this.permissions) {
            if (context != null && PermissionChecker.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else {
                denied.add(permission)
            }
        }
        done(denied.isEmpty(), granted, denied)
    }

    companion object {
        const val REQUEST_CODE = 0x5A
    }
}
