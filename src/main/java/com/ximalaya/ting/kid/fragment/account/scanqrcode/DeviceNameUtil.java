/*
 * Builds a readable device name. It reads two system properties and joins them with a space only
 * when both are non-empty. Otherwise it falls back to Build's manufacturer and model, capitalizing
 * the first letter and adding the manufacturer unless the model already starts with it.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.kid.baseutils.SystemProperties;

public class DeviceNameUtil {
    /**
     * Null or empty input gives "". A string that already starts with an uppercase letter is
     * returned unchanged. Otherwise only the first character is uppercased, e.g. "xiaomi" becomes
     * "Xiaomi".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private static String getModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "Google" with model "Pixel 5" gives
        // "Google Pixel 5", while a model that starts with the exact manufacturer string is used
        // alone.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * 优先使用系统属性中的设备名，缺失时退回厂商和型号
     */
    public static String getDeviceName() {
        String noah = SystemProperties.get("ro.noah.name.com", null);
        String dev = SystemProperties.get("ro.noah.name.dev", null);
        Log.i("DeviceNameUtil", "getDeviceName() " + noah + ", " + dev);
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank value for either
        // property selects the fallback.
        if (!TextUtils.isEmpty(noah) && !TextUtils.isEmpty(dev)) {
            return noah + " " + dev;
        } else {
            return getModelName();
        }
    }

}
