/*
 * Reads integer version codes through PackageManager, for the running app and for an APK file on
 * disk. Each read failure becomes an ApkUpdateException with CODE_APK_PARSE_ERROR.
 */
package com.jaltalor.updater.apk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * 当前应用的版本号
     *
     * @throws ApkUpdateException 无法读取当前应用的版本
     */
    public static int getVersionCode(Context context) throws ApkUpdateException {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new ApkUpdateException(ApkUpdateException.CODE_APK_PARSE_ERROR, "无法读取当前版本！");
        }
    }

    /**
     * 安装包的版本号
     *
     * @throws ApkUpdateException 安装包无法解析
     */
    public static int getApkVersionCode(Context context, String apkPath) throws ApkUpdateException {
        // getPackageArchiveInfo returns null when the archive cannot be parsed, and that null is
        // mapped to CODE_APK_PARSE_ERROR.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null)
            throw new ApkUpdateException(ApkUpdateException.CODE_APK_PARSE_ERROR, "安装包解析错误！");
        return info.versionCode;
    }
}
