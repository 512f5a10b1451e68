/*
 * Small device and app info helpers; the string ones return "" instead of null whenever the
 * context or value is missing.
 */
package com.ximalaya.xiaoya.mobilesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ximalaya.xiaoya.mobilesdk.XYMobileSdk;

public final class PublicMethod {

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Flag 0 asks for the basic package info, which is enough for versionName; a null
            // versionName maps to "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID; "" before XYMobileSdk.init.
     */
    public static String getDeviceId() {
        Context context = XYMobileSdk.getContext();
        if (context == null) {
            return "";
        }
        // ANDROID_ID is read from the secure settings through the content resolver, and a null
        // result maps to "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static long getSystemTimelong() {
        return System.currentTimeMillis();
    }
}
