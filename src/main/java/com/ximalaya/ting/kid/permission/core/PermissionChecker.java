package com.ximalaya.ting.kid.permission.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;

/**
 * Returns PackageManager constants, not a boolean. While the device skip check is on, every
 * permission reports granted, even ones the system would deny.
 */
public class PermissionChecker {

    /**
     * Determine whether <em>you</em> have been granted a particular permission.
     *
     * @param context
     * @param permission The name of the permission being checked.
     *
     * @return {@link PackageManager#PERMISSION_GRANTED} if you have the
     * permission, or {@link PackageManager#PERMISSION_DENIED} if not.
     */
    public static int checkPermission(Context context, String permission) {
        // Some devices are treated as always granted.
        if (DeviceUtils.isPermissionCheckSkipped()) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // Otherwise, this returns the real runtime state for this one permission.
        return ContextCompat.checkSelfPermission(context, permission);
    }

}
