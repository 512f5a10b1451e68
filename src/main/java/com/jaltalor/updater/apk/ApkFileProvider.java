package com.jaltalor.updater.apk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkFileProvider extends FileProvider {

    /**
     * The authority is the package name plus ".jaltalor.apkInstaller". It must match this provider's
     * declaration in the manifest, or getUriForFile fails.
     */
    public static Uri getApkUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".jaltalor.apkInstaller", file);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Logs every content query made against a shared APK Uri.
        Log.v("ApkUpdateTAG", "FileProvider query() " + uri);
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
