package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version code of the running package and of the version first installed on this device.
 */
public class AppVersionUtil {

    private static final String PREFS_NAME = "app_version";
    private static final String KEY_INSTALL_VERSION_CODE = "install_version_code";

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The running version code, or 0 when the package info cannot be read.
     */
    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version code the app was first installed with. While the app has not been updated since
     * install this is the running version, and it is remembered so later updates keep the
     * answer. If the app was already updated before anything was remembered, the installed version
     * is unknown and 0 is returned, which never equals the current version code.
     */
    public static int getInstallVersionCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int stored = prefs.getInt(KEY_INSTALL_VERSION_CODE, 0);
        if (stored != 0) {
            return stored;
        }
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        if (info.firstInstallTime == info.lastUpdateTime) {
            prefs.edit().putInt(KEY_INSTALL_VERSION_CODE, info.versionCode).apply();
            return info.versionCode;
        }
        return 0;
    }
}
