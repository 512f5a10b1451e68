/*
 * Hands callers an IXPermission by attaching a headless permission fragment to an activity under
 * one fixed tag, reusing a fragment already found under that tag. The framework fragment manager
 * gets XPermissionLegacyImpl and the support manager gets SupportPermissionFragment. It also
 * offers static checks for granted permissions and overlay access, and stores tip text in the
 * shared PermissionTipsConfig.
 */
package com.ximalaya.ting.kid.permission

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.fragment.app.FragmentActivity

import com.ximalaya.ting.kid.permission.config.PermissionTipsConfig
import com.ximalaya.ting.kid.permission.core.IXPermission
import com.ximalaya.ting.kid.permission.core.PermissionChecker
import com.ximalaya.ting.kid.permission.core.SupportPermissionFragment
import com.ximalaya.ting.kid.permission.core.XPermissionLegacyImpl

/**
 * 封装动态权限申请类
 */
class PermissionManager {
    companion object {

        @JvmStatic
        fun withActivity(activity: Activity): IXPermission {
            // A fragment found under this tag that does not implement IXPermission makes this cast
            // throw ClassCastException.
            var permissionRequest = activity.fragmentManager.findFragmentByTag("PermissionRequestFragment") as IXPermission?
            if (permissionRequest == null) {
                val legacyFragment = XPermissionLegacyImpl()
                permissionRequest = legacyFragment
                // The transaction is only scheduled, so the fragment returned here may not be
                // attached yet. Allowing state loss lets the commit go ahead even after the
                // activity saved its state.
                activity.fragmentManager.beginTransaction().add(legacyFragment, "PermissionRequestFragment").commitAllowingStateLoss()
            }
            return permissionRequest
        }

        @JvmStatic
        fun withFragmentActivity(activity: FragmentActivity): IXPermission {
            var permissionRequest = activity.supportFragmentManager.findFragmentByTag("PermissionRequestFragment") as IXPermission?
            if (permissionRequest == null) {
                val supportFragment = SupportPermissionFragment()
                permissionRequest = supportFragment
                activity.supportFragmentManager.beginTransaction().add(supportFragment, "PermissionRequestFragment").commitAllowingStateLoss()
            }

            return permissionRequest
        }

        @JvmStatic
        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            // The first permission that is not granted returns false. An empty list returns true.
            permissions.forEach {
                // 0 means the permission is granted
                if (PermissionChecker.checkPermission(context, it) != 0) {
                    return false
                }
            }
            return true
        }

        fun canDrawOverlays(context: Context): Boolean {
            // Settings.canDrawOverlays exists only from API 23, so older versions report true.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(context) else true
        }

        /**
         * These values go into the shared PermissionTipsConfig, so every later permission request
         * sees them.
         */
        fun setPermissionTips(titleRes: Int, contentRes: Int, permissionTips: Map<String, Pair<String, String>>) {
            PermissionTipsConfig.setTitleRes(titleRes)
            PermissionTipsConfig.setContentRes(contentRes)
            PermissionTipsConfig.setPermissionTips(permissionTips)
        }
    }

}
