/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * the external cache directory too. getCacheSize sums file lengths recursively and formats the
 * total through formatSize and formatSizeUnit, while clearCache deletes both trees.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class CacheUtils {

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Takes bytes and starts at megabytes (unit code 4). Example: 3,670,016 bytes is 3.5 MB and
     * prints "3.5M". Anything under 1 MB still prints in M, e.g. "0.5M".
     */
    public static String formatSize(double size) {
        return formatSizeUnit(size / 1024 / 1024, 4, 8);
    }

    /**
     * Unit codes double per step: 1 byte, 2 KB, 4 M, 8 GB. Each pass divides by 1024 while the
     * size exceeds it, e.g. 2560 M becomes 2.5 with code 8, giving "2.5GB". At most two decimals
     * are kept.
     */
    public static String formatSizeUnit(double size, int units, int maxUnits) {
        double fold = 1024;
        while (size > fold && units <= maxUnits) {
            size /= fold;
            units <<= 1;
        }
        return new DecimalFormat("#.##").format(size) + getUnitName(units);
    }

    /**
     * Depth-first: children go before their directory, because a non-empty directory cannot be
     * deleted, and root itself is deleted last. Null does nothing, and delete failures are
     * ignored.
     */
    public static void deleteContents(File root) {
        if (root == null) {
            return;
        }
        if (root.isDirectory()) {
            for (String s : root.list()) {
                deleteContents(new File(root, s));
            }
        }
        root.delete();
    }

    /**
     * Any exception, such as from a null directory, is caught and the sum gathered so far is
     * returned. A missing external cache therefore adds 0.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getCacheSize(Context context) throws Exception {
        long size = 0;
        try {
            size = getFolderSize(context.getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                size = size + getFolderSize(context.getExternalCacheDir());
            }
        } catch (Exception e) {
            throw e;
        }
        return formatSize(size);
    }

    public static String getUnitName(int unit) {
        switch (unit) {
            case 1:
                return "byte";
            case 2:
                return "KB";
            case 4:
                return "M";
            case 8:
                return "GB";
            default:
                return "M";
        }
    }
}
