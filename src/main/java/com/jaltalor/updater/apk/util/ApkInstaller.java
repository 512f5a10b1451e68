/*
 * Starts APK installation either through the system installer activity or through a shell command
 * whose first output line is checked. installApk builds a view intent with the package-archive
 * MIME type. Below Android N it uses a file Uri for files under external storage; in every other
 * case it asks ApkFileProvider for a Uri. installApkSilently runs a command through
 * execAndReadLine and reports success only when that line reads "Success", ignoring case and
 * surrounding whitespace.
 */
package com.jaltalor.updater.apk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jaltalor.updater.apk.ApkFileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ApkInstaller {
    /**
     * Waits for the process to exit and then reads only the first line of its standard output. The
     * result is null when the process printed nothing, and "" when starting or waiting throws.
     */
    public static String execAndReadLine(File workingDir, String... command) {
        InputStream inputStream = null;
        String line = "";
        try {
            Process process = Runtime.getRuntime().exec(command, null, workingDir);
            process.waitFor();
            inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();
            return line;
        } catch (Exception e) {
            e.printStackTrace();
            return line;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean installApk(Context context, File file) {
        Uri apkUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(268435456);
        // From Android N on, exposing a file Uri to another app raises FileUriExposedException, so
        // only older systems with external-storage files take the file Uri branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && isInExternalStorage(file.getAbsolutePath())) {
            apkUri = Uri.fromFile(file);
        } else {
            apkUri = ApkFileProvider.getApkUri(context, file);
        }
        intent.addFlags(1);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            // When no activity can handle the intent, false is returned without starting anything.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            Log.d("ApkUpdateTAG", "installApk() OK " + apkUri);
            return true;
        } catch (Exception e) {
            Log.w("ApkUpdateTAG", "installApk()", e);
            return false;
        }
    }

    public static boolean installApkSilently(Context context, String apkPath) {
        String result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result = execAndReadLine(null, "", "", "", apkPath);
        } else {
            result = execAndReadLine(null);
        }
        Log.i("VersionUpdate", "installApkAuto() result" + result);
        // A null result, meaning no output, counts as failure.
        return result != null && result.trim().equalsIgnoreCase("Success");
    }

    private static boolean isInExternalStorage(String path) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null) {
            return false;
        }
        // Plain string prefix test: with external storage at /storage/emulated/0, the path
        // /storage/emulated/0/a.apk returns true.
        return path.startsWith(externalStorageDirectory.getAbsolutePath());
    }
}
