/*
 * Starts the scanner on the main fragment once camera permission is held, asking for it first when
 * it is missing. Nothing happens unless the activity's root fragment is a MainFragment that is
 * attached to an activity. When the request completes, the scanner starts only if every requested
 * permission was granted; otherwise a short toast shows the camera-denied message.
 */
package com.ximalaya.ting.kid.util

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.PermissionUtils
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.fragment.MainFragment
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.miroria.pad.tingkid.R

object CameraPermissionHelper {
    fun requestCameraPermission(baseActivity: BaseActivity) {
        val rootFragment = baseActivity.rootFragment
        if (rootFragment is MainFragment) {
            val activity: FragmentActivity? = rootFragment.activity
            if (activity != null) {
                // When the permission is already granted, the request is skipped and the scanner
                // starts directly.
                if (PermissionUtils.hasAllPermissions(activity, Manifest.permission.CAMERA)) {
                    rootFragment.startScanner()
                } else {
                    PermissionUtils.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.CAMERA)
                    ) { result: Map<String, Boolean> ->
                        if (PermissionUtils.allGranted(result)) {
                            rootFragment.startScanner()
                        } else {
                            ToastUtils.showShortToastById(
                                activity,
                                R.string.permission_deny_perm_camera
                            )
                        }
                    }
                }
            }
        }
    }
}
