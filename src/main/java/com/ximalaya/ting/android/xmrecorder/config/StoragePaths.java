/*
 * Resolves and prepares the folders the recorder writes PCM, AAC, log and voice-morph files into.
 * init builds a process-wide singleton once, and getInstance returns null until init has run. The
 * constructor first tries a root under the app's external Documents folder. If creating the pcm,
 * aac and log folders there fails, it repeats against the app's external files root, and falls
 * back to internal storage when no external path is found. The getters join that root with fixed
 * relative folder names.
 */
package com.ximalaya.ting.android.xmrecorder.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.IOException;

public class StoragePaths {
    /**
     * Declared volatile so the double-checked locking in init publishes a fully built instance to
     * other threads.
     */
    private static volatile StoragePaths instance;
    private final Context context;
    private String rootPath;
    private String recordDirName = "ting" + File.separator + "record" + File.separator;
    private String pcmDirName = "rec_pcm" + File.separator;
    private String aacDirName = "rec_aac" + File.separator;
    private String logDirName = "log" + File.separator;
    private String morphDirName = "voice_morph" + File.separator;

    private StoragePaths(Context context) {
        this.context = context;
        // Passing true asks initRootPath for the Documents folder. The retry with false uses the
        // external files root instead.
        boolean ret = initCacheDirs(true);
        if (!ret) {
            ret = initCacheDirs(false);
            Logger.warn("lwb_test","在doc下初始化路径失败，使用files目录再次初始化 ret = " + ret);
        }
    }

    public static StoragePaths getInstance() {
        return instance;
    }

    /**
     * Only the first call's context is kept. Later calls return the existing instance and ignore
     * their argument.
     */
    public static StoragePaths init(Context context) {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths(context);
                }
            }
        }
        return instance;
    }

    private boolean initCacheDirs(boolean isNeedDcim) {
        boolean result = true;
        initRootPath(isNeedDcim);

        File pcmDir = new File(rootPath + File.separator + recordDirName, pcmDirName);

        // When a plain file sits at a folder path, it is deleted and the folder is not created in
        // this call. result records whether the delete succeeded.
        if (pcmDir.exists() && pcmDir.isFile()) {
            result &= pcmDir.delete();
        } else if (!pcmDir.exists()) {
            result &= pcmDir.mkdirs();
            Logger.info("lwb_test", String.format("initCacheDirs mkdirs:%s ret:%s ",pcmDir.getAbsolutePath(), Boolean.toString(result)));
        }

        File aacDir = new File(rootPath + File.separator + recordDirName, aacDirName);

        if (aacDir.exists() && aacDir.isFile()) {
            result &= aacDir.delete();
        } else if (!aacDir.exists()) {
            result &= aacDir.mkdirs();
            Logger.info("lwb_test", String.format("initCacheDirs mkdirs:%s ret:%s ",aacDir.getAbsolutePath(), Boolean.toString(result)));
        }

        File logDir = new File(rootPath + File.separator + recordDirName, logDirName);

        if (logDir.exists() && logDir.isFile()) {
            result &= logDir.delete();
        } else if (!logDir.exists()) {
            result &= logDir.mkdirs();
            Logger.info("lwb_test", String.format("initCacheDirs mkdirs:%s ret:%s ",logDir.getAbsolutePath(), Boolean.toString(result)));
        }

        // True only if every attempted delete or mkdirs succeeded; folders that already exist
        // count as success. voice_morph is not created here but lazily by getVoiceMorphFile.
        return result;
    }

    /**
     * 设置根路径
     *
     * @param isNeedDocument 标识是否需要进入doc 下取路径；true就进去取，false就不进按照外部存储空间的路径取
     */
    private void initRootPath(boolean isNeedDocument) {
        //检测是否有外部存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (context != null) {
                    // Documents is used only when isNeedDocument is true and the system returns a
                    // Documents folder. Otherwise the external files root is used.
                    if (context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null && isNeedDocument) {
                        rootPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                    } else if (context.getExternalFilesDir("") != null) {
                        rootPath = context.getExternalFilesDir("").getAbsolutePath();
                    }
                } else {
                    rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } else {
            Logger.error("lwb_test","异常的ExternalStorageState = " + Environment.getExternalStorageState());
        }
        //如果没有外部存储，或者外部存储为空，使用内置存储
        if (TextUtils.isEmpty(rootPath) || rootPath.equals("null")) {
            rootPath = context.getFilesDir().getAbsolutePath();
            Logger.warn("lwb_test","外置存储为空，使用内置存储 = " + rootPath);
        }
        // The root always ends with a separator, which the getters rely on when they concatenate
        // folder names.
        rootPath += File.separator;
        Logger.info("lwb_test", "initRootPath = " + rootPath);
    }

    public String getPcmDir() {
        return rootPath + recordDirName + pcmDirName;
    }

    public String getAacDir() {
        return rootPath + recordDirName + aacDirName;
    }

    public String getVoiceMorphFile() {
        String filePath = rootPath + recordDirName + morphDirName + "voice_morph.txt";
        File file = new File(filePath);
        // An existing file is returned as it is. Otherwise the parent folder and an empty file are
        // created, and the path is returned even if creation threw.
        if (file.exists()) {
            return filePath;
        }

        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
