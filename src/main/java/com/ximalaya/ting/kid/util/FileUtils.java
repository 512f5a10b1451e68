/*
 * Groups file helpers: recursive delete, copying an asset once into a storage folder, and locating
 * external or internal storage. It also builds file and resource Uris, opens a Lottie animation as
 * a plain or zip stream, and converts 16-bit samples to little-endian bytes. The remaining helpers
 * create or write files after making their parent folders. Most errors are caught and printed, and
 * null or false is returned instead of an exception.
 */
package com.ximalaya.ting.kid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.jaltalor.platform.utils.JaltalorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class FileUtils {

    private static int BUFFER_SIZE = 4096;

    /**
     * Owns both streams: the output and then the input are closed in nested finally blocks even
     * when reading or writing throws, so callers must not reuse inputStream afterwards.
     */
    private static void copyStream(InputStream inputStream, File dstFile) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            FileOutputStream fos = new FileOutputStream(dstFile);
            try {
                int position;
                while ((position = inputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                    fos.write(buffer, 0, position);
                }
            } finally {
                fos.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Stops at the first child that fails to delete and returns false. Children already deleted
     * stay gone and the rest stay in place. A plain file is simply deleted.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String s : fileOrDirectory.list()) {
                boolean success = deleteRecursively(new File(fileOrDirectory, s));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * 拷贝Asset文件到存储目录
     */
    public static String copyAssetToCache(Context context, String assetName) {
        try {
            File file = new File(getStorageDir(context), assetName);
            // An existing file is returned as it is, without comparing it to the asset, so a
            // changed asset is not recopied until the file is removed.
            if (file.exists()) {
                return file.getAbsolutePath();
            } else {
                InputStream inputStream = context.getAssets().open(assetName);
                copyStream(inputStream, file);
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // null signals any failure, e.g. a missing asset.
            return null;
        }
    }

    /**
     * Prefers Android/data/<package>/files on mounted external storage. If that folder still does
     * not exist after mkdirs, it falls back to the internal files dir.
     */
    public static File getStorageDir(Context context) {
        File baseDir = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            baseDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getApplicationInfo().packageName + "/files");
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
        }
        // 此目录不存在, 则使用内部储存卡
        if (baseDir == null || !baseDir.exists()) {
            baseDir = context.getFilesDir();
        }
        return baseDir;
    }

    public static File getCacheImageFile(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The file lives under "images" in the external cache. createFileIfAbsent makes the
        // folders and an empty file so the returned File exists.
        File outerDir = new File(context.getExternalCacheDir(), "images");
        File imageFile = new File(outerDir, fileName);
        createFileIfAbsent(imageFile.getAbsolutePath());
        return imageFile;
    }

    public static Uri getFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        Uri uri;
        // From Android N on, file Uris cannot be handed to other apps, so a content Uri is built
        // through FileProvider. Its authority is the package name plus ".fileprovider", which has
        // to match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);//通过FileProvider创建一个content类型的Uri
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static InputStream openLottieStream(File file) {
        try {
            // The type is detected from the file by FileTypeDetector; other types and errors
            // return null. The caller owns the returned stream and must close it.
            FileTypeDetector.FileType fileType = FileTypeDetector.getFileType(file.getAbsolutePath());
            if (fileType == FileTypeDetector.FileType.LOTTIE_JSON) {
                return new FileInputStream(file);
            } else if (fileType == FileTypeDetector.FileType.ZIP) {
                // A ZipInputStream yields no data until the caller moves to an entry with
                // getNextEntry.
                return new ZipInputStream(new FileInputStream(file));
            }
        } catch (Exception e) {
            JaltalorLog.warnWithThrowable("HomeHeadBgView", "isLottieFile", e);
        }
        return null;
    }

    public static Uri getResourceUri(Context context, int resResId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + File.separator + resResId);
    }

    /**
     * Packs the first len samples low byte first, so len must not exceed shorts.length. Example:
     * 0x1234 becomes 0x34 then 0x12, and -1 becomes 0xFF, 0xFF.
     */
    public static byte[] shortsToBytes(short[] shorts, int len) {
        byte[] bytes = new byte[len << 1];
        for (int i = 0; i < len; i++) {
            short s = shorts[i];
            bytes[2 * i] = (byte) (s & 0xff);
            bytes[2 * i + 1] = (byte) (s >> 8 & 0xff);
        }
        return bytes;
    }

    /**
     * Makes the parent folders and an empty file when the file is absent. A file that already
     * exists is instead marked with deleteOnExit, and errors are only printed.
     */
    public static void createFileIfAbsent(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } else {
                file.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole content of path with bytes, creating folders and the file as needed; an
     * existing file is marked deleteOnExit first. Any Throwable is caught and printed.
     */
    public static void writeBytes(String path, byte[] bytes) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } else {
                file.deleteOnExit();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(bytes);
            } finally {
                fileOutputStream.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
