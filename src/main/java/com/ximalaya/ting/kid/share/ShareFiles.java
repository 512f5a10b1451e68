/*
 * Helpers for shared image files. Two of them build PNG file paths under the app's external
 * "share" directory, each name made unique by the current millisecond time. The third turns a file
 * path into the string that share content expects: the plain path before Android N, and a
 * FileProvider content URI from N on.
 */
package com.ximalaya.ting.kid.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ximalaya.ting.kid.TingApplication;

import java.io.File;

public final class ShareFiles {

    /**
     * Example: name "kid_share" and postfix "png" at time 1700 give "kid_share_1700.png". Two
     * calls in the same millisecond would give the same name.
     */
    private static File createTimestampFile(File parent, String name, String postfix) {
        return new File(parent, name + "_" + System.currentTimeMillis() + "." + postfix);
    }

    public static File getShareImageFile(Context context) {
        return createTimestampFile(context.getExternalFilesDir("share"), "kid_share", "png");
    }

    public static File getShareThumbFile(Context context) {
        return createTimestampFile(context.getExternalFilesDir("share"), "kid_share_thumb", "png");
    }

    public static String toShareUri(String filePath) {
        // Below API 24 the raw path is returned without checking that it is empty or exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return filePath;
        }
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            return null;
        }
        Context appContext = TingApplication.getAppContext();
        // The authority string must match the provider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(appContext, "com.ximalaya.ting.kid.fileprovider", imageFile);
        // Read access is granted to one fixed receiving package so that it can open the content
        // URI.
        appContext.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

}
