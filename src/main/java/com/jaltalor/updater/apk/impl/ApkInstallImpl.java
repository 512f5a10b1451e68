/*
 * Installs a downloaded APK after checking that the file exists and that its version code is
 * higher than the running app's. It first tries ApkInstaller.installSilent, and only if that
 * returns false does it check on Android 8.0 and later that the app may request package installs
 * before handing off to ApkInstaller.install. Failures surface as ApkUpdateException with a code
 * for a missing file, parse error, version too low or missing install permission.
 */
package com.jaltalor.updater.apk.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaltalor.updater.apk.core.ApkInstaller;
import com.jaltalor.updater.apk.core.ApkUpdateException;
import com.jaltalor.updater.apk.core.VersionUtils;

import java.io.File;

public class ApkInstallImpl {

    private final Context context;

    public ApkInstallImpl(Context context) {
        this.context = context;
    }

    /**
     * 安装apk
     *
     * @param apkFile Apk文件
     * @return 是否立即安装成功
     * @throws ApkUpdateException 底层异常
     */
    public boolean installApk(File apkFile) throws ApkUpdateException {
        // A null reference and a path with no file both give the not-found code.
        if (null == apkFile || !apkFile.exists())
            throw new ApkUpdateException(ApkUpdateException.CODE_APK_NOT_FOUND, "安装包不存在！");

        String apkPath = apkFile.getAbsolutePath();

        // 校验是否可以升级
        if (!checkVersionUpgrade(context, apkPath))
            throw new ApkUpdateException(ApkUpdateException.CODE_APK_PARSE_ERROR, "安装包解析错误！");

        Log.i("ApkUpdateTAG", "installNewVersion() startInstall" + apkFile);
        // A true result here returns at once, skipping the permission check.
        if (ApkInstaller.installSilent(context, apkPath))
            return true;

        // 安装apk
        // check apk 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !context.getPackageManager().canRequestPackageInstalls()) {
            // canRequestPackageInstalls is false until the user allows this app to install unknown
            // apps.
            throw new ApkUpdateException(ApkUpdateException.CODE_NO_INSTALL_PERMISSION, "无安装权限！");
        }

        // 立即安装
        return ApkInstaller.install(context, apkPath);
    }

    /**
     * 校验新安装包可升级
     *
     * @param context 上下文
     * @param apkPath 新安装包
     * @return true=可升级
     * @throws ApkUpdateException 底层异常
     */
    private boolean checkVersionUpgrade(Context context, String apkPath) throws ApkUpdateException {
        // Example: current 105 and APK 105 throw the too-low error; an APK of 106 passes.
        int currentVersionCode = VersionUtils.getVersionCode(context);
        int newApkVersionCode = VersionUtils.getApkVersionCode(context, apkPath);
        Log.i("ApkUpdateTAG", "isValidApk() versionCode " + currentVersionCode + ",   " + newApkVersionCode);
        // 安装包版本须高于当前版本
        if (currentVersionCode >= newApkVersionCode)
            throw new ApkUpdateException(ApkUpdateException.CODE_VERSION_TOO_LOW, "安装包版本过低！");

        // Every failing case throws instead of returning false.
        return true;
    }
}
