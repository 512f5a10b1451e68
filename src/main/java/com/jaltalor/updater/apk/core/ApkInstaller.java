/*
 * Static entry points that forward APK installation to the util ApkInstaller of the same name,
 * either silently or through the system installer.
 */
package com.jaltalor.updater.apk.core;

import android.content.Context;

import java.io.File;

/**
 * 安装apk：静默安装或调起系统安装界面。
 */
public class ApkInstaller {

    /**
     * @return 是否已静默安装成功
     */
    public static boolean installSilent(Context context, String apkPath) {
        return com.jaltalor.updater.apk.util.ApkInstaller.installApkSilently(context, apkPath);
    }

    /**
     * @return 是否已调起系统安装界面
     */
    public static boolean install(Context context, String apkPath) {
        // Unlike installSilent, which passes the path string, this wraps the path in a File before
        // forwarding.
        return com.jaltalor.updater.apk.util.ApkInstaller.installApk(context, new File(apkPath));
    }
}
