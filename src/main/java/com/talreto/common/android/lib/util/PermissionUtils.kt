package com.talreto.common.android.lib.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/*
 * Helpers for checking and requesting runtime permissions.
 */
object PermissionUtils {

/**
 * Shows the app settings screen so the user can enable denied permissions manually.
 */
fun openAppSettings(activity: Activity) {
    activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
    )
}

/**
 * Checks whether all [permissions] are currently granted.
 */
fun hasAllPermissions(context: Context, vararg permissions: String): Boolean {
    // An empty list returns false here, although all() on an empty array would give true.
    if (permissions.isEmpty()) {
        return false
    }
    return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}

/**
 * Returns whether the given permission result reports every request as granted (true for null).
 */
fun allGranted(map: Map<String, Boolean>?): Boolean {
    // A null map counts as all granted. An empty map also gives true.
    return map?.all { (_, value) -> value } ?: true
}

/**
 * Requests the provided [permissions] from [activity] and notifies the result via [onResult].
 * Does nothing when permissions are not supplied.
 */
fun requestPermissions(
    activity: FragmentActivity?,
    permissions: Array<out String>,
    onResult: (Map<String, Boolean>) -> Unit
) {
    if (permissions.isEmpty()) {
        return
    }
    // A null activity makes this do nothing, and onResult is never called.
    activity?.let {
        val request = {
            val registry = it.activityResultRegistry
            val observer = RequestPermissionObserver(registry)
            it.lifecycle.addObserver(observer)
            observer.requestPermissions(arrayOf(*permissions), onResult = onResult)
        }
        // The observer is registered and the request started on the main thread. Calls from other
        // threads are posted to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 已在主线程，直接调用
            request.invoke()
        } else {
            Handler(Looper.getMainLooper()).post { request.invoke() }
        }
    }
}

/** True if for any of the permissions, the system would not show a “why you need this” UI. */
fun shouldShowRationale(activity: Activity, vararg permissions: String): Boolean {
    // Returns true as soon as any permission reports no rationale. The system reports that before
    // the first request and after a permanent denial. An empty list gives false.
    return permissions.any {
        !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
    }
}
}
