/*
 * Works out, once per process, a writable folder for recorded output and makes sure it exists. The
 * constructor fixes the two subfolder names and then picks a root. If external storage is not
 * writable and a context is given, the root is the app's internal files folder. Otherwise it is
 * the app's external Documents folder when one is available, else the shared external storage
 * root. getRecOutPath joins the root and the subfolders and always ends in a separator.
 */
package com.galnevex.kid.recorder.io;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CacheDirManager {
    private String rootDir;
    private String recordSubDir ;
    private String outputSubDir ;

    /**
     * Volatile so that a thread which sees a non-null instance outside the lock also sees its
     * fields set.
     */
    private static volatile CacheDirManager instance;

    private CacheDirManager(Context context) {
        recordSubDir = "kid_ting" + File.separator + "record" + File.separator;
        outputSubDir = "output" + File.separator;
        initCacheDirs(context);
    }

    private boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Only the call that creates the instance uses the context; later calls ignore it.
     */
    public static CacheDirManager getInstance(Context c) {
        if (instance == null) {
            synchronized (CacheDirManager.class) {
                if (instance == null) {
                    instance = new CacheDirManager(c);
                }
            }
        }
        return instance;
    }

    private boolean initCacheDirs(Context context) {
        // When storage is not mounted, the app's internal files directory is used as rootDir.
        if (!isStorageMounted() && context != null) rootDir = context.getFilesDir().getAbsolutePath() + File.separator;
        boolean success = true;
        resolveRootDir(context);
        // rootDir already ends with a separator, and File collapses doubled separators, so with
        // root R/ this folder is R/kid_ting/record/output.
        File cache = new File(rootDir + File.separator + recordSubDir, outputSubDir);
        // A plain file at this path is deleted. A directory is then made when nothing exists
        // there.
        if (cache.exists() && cache.isFile()) {
            success &= cache.delete();
        }
        if (!cache.exists()) {
            // mkdirs also creates missing parent folders; success turns false if either the delete
            // or the make failed.
            success &= cache.mkdirs();
            Log.i("CacheDirManager", String.format("initCacheDirs mkdirs:%s ret:%s ", cache.getAbsolutePath(), Boolean.toString(success)));

        }
        return success;
    }

    private void resolveRootDir(Context context) {
        if (!TextUtils.isEmpty(rootDir)) return;
        //不为空直接返回
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null && context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null) {
            rootDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        } else {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (rootDir == null || rootDir.equals("null")) {
            rootDir = context.getFilesDir().getAbsolutePath();
            Log.w("CacheDirManager", "内置存储地址：" + rootDir);
        }
        rootDir += File.separator;
    }

    public String getRecOutPath() {
        return rootDir + recordSubDir + outputSubDir;
    }

}
