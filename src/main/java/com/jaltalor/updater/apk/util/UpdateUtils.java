/*
 * Helpers for dismissing dialogs without touching finished activities, deleting files, and turning
 * a file's contents into a lowercase hex digest. closeDialogSafe unwraps the dialog's context once
 * to find an owning Activity and dismisses only while that activity is neither finishing nor
 * destroyed; for any other context it dismisses inside a try. computeFileDigest reads the file
 * through MessageDigest in 1024-byte chunks and formats the result with bytesToHex.
 */
package com.jaltalor.updater.apk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class UpdateUtils {
    public static void closeDialogSafe(Dialog dialog) {
        Context baseContext;
        if (dialog == null || !dialog.isShowing()) {
            Log.i("ApkUpdateTAG", "closeDialogSafe() pass.");
            return;
        }
        // Only one wrapper level is removed, so an activity hidden behind two wrappers takes the
        // non-activity path with the try block.
        if (!(dialog.getContext() instanceof ContextWrapper)) {
            baseContext = dialog.getContext();
        } else {
            baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
        }
        Log.d("ApkUpdateTAG", "closeDialogSafe() baseContext " + baseContext);
        if (baseContext instanceof Activity) {
            Activity activity = (Activity) baseContext;
            if (!activity.isFinishing()) {
                // isDestroyed exists only from API 17, so older systems check isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    Log.d("ApkUpdateTAG", "closeDialogSafe() pass...");
                    return;
                }
                // Unlike the fallback path, this dismiss call is not wrapped in a try.
                dialog.dismiss();
                return;
            }
            Log.d("ApkUpdateTAG", "closeDialogSafe() pass...");
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("ApkUpdateTAG", "closeDialogSafe() dismiss failure.", e);
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file returns false, the same result as a failed delete.
            return false;
        }
        boolean delete = file.delete();
        Log.d("Utils", "deleteFile() " + delete + ", " + path);
        return delete;
    }

    public static String computeFileDigest(File file) {
        try {
            // Directories and missing paths give "", the same value returned on any exception.
            if (!file.isFile()) {
                return "";
            }
            byte[] buffer = new byte[1024];
            MessageDigest instance = MessageDigest.getInstance("");
            FileInputStream fileInputStream = new FileInputStream(file);
            while (true) {
                int read = fileInputStream.read(buffer, 0, 1024);
                if (read != -1) {
                    instance.update(buffer, 0, read);
                } else {
                    fileInputStream.close();
                    return bytesToHex(instance.digest());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 255 maps the signed byte to 0–255 and the padding keeps two digits per
            // byte: byte -1 gives "ff", byte 10 gives "a", padded to "0a".
            String hexString = Integer.toHexString(b & 255);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            sb.append(hexString);
        }
        return sb.toString();
    }
}
