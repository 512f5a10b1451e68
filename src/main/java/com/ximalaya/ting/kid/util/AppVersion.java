package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The running package's version, read from the package manager.
 */
public class AppVersion {

    /**
     * The version name, e.g. "3.16.5"; "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as getVersionName.
     */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }
}
