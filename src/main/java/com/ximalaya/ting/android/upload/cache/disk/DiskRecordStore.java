/*
 * Persists upload resume records as JSON files, one file per alias, in a directory chosen once
 * when the lazily created singleton is built. Each file is named by the SHA-1 hex of the alias, so
 * save, get and remove for the same alias reach the same file. If the directory can't be created
 * or exists as a plain file, the store stays disabled. While disabled, saves and removes do
 * nothing and get returns null. On read, a record file older than two days by modification time is
 * deleted instead of returned.
 */
package com.ximalaya.ting.android.upload.cache.disk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.cache.RecordStore;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;

public final class DiskRecordStore implements RecordStore {

    /**
     * The nested holder delays construction until the first getInstance call, and the JVM
     * initializes a class once, so only one instance is made.
     */
    private static final class Holder {

        public static final DiskRecordStore INSTANCE = new DiskRecordStore();
    }

    public static DiskRecordStore getInstance() {
        return Holder.INSTANCE;
    }

    private static final String RECORD_DIR_SUFFIX =
            "ting" + File.separator + "upload_record" + File.separator;

    /**
     * Set only by the constructor and checked by save, remove and get.
     */
    private boolean enabled;

    public String recordDir;

    private static String sha1(String input) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] result = mDigest.digest(input.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair.
                // For example, byte 0x0a gives 266, "10a", then "0a". The 20 digest bytes make a
                // 40-character name.
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void save(String alias, UploadFileRecord record) {
        if (enabled) {
            //序列化
            String uploadRecordString = null;
            Gson gson = new Gson();
            try {
                uploadRecordString = gson.toJson(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If serialization failed the string stays null, so nothing is written and any older
            // record file for this alias is kept.
            if (TextUtils.isEmpty(uploadRecordString)) {
                return;
            }
            File file = new File(recordDir, sha1(alias));
            FileOutputStream os = null;
            try {
                // FileOutputStream truncates the file, so each save replaces the previous record
                // for the alias.
                os = new FileOutputStream(file);
                os.write(uploadRecordString.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void remove(String alias) {
        if (!enabled) {
            return;
        }
        File file = new File(recordDir, sha1(alias));
        file.delete();
    }

    @Override
    public UploadFileRecord get(String alias) {
        if (!enabled) {
            return null;
        }
        File file = new File(recordDir, sha1(alias));
        byte[] buf = null;
        int byteReadCount = 0;
        FileInputStream fi = null;
        try {
            //文件过期删除，返回空
            if (isExpired(file)) {
                file.delete();
                return null;
            }
            buf = new byte[(int) file.length()];
            fi = new FileInputStream(file);
            byteReadCount = fi.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fi != null) {
            try {
                fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The count stays 0 when opening or reading failed or the file was empty, so each of these
        // cases returns null before parsing.
        if (byteReadCount == 0) {
            return null;
        }

        String uploadRecordString = new String(buf);
        //反序列化
        try {
            Type type = new TypeToken<UploadFileRecord>() {
            }.getType();
            UploadFileRecord uploadRecord = new Gson().fromJson(uploadRecordString, type);
            return uploadRecord;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断缓存的断点是否过期,2天
     */
    private boolean isExpired(File file) {
        // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an int.
        return file.lastModified() + 2 * 24 * 60 * 60 * 1000 < System.currentTimeMillis();
    }

    private DiskRecordStore() {
        String userDir;
        Context appContext;
        // The app's Documents directory is used only on KitKat or newer, with a non-null
        // UploadManager.appContext and a non-null directory. Otherwise the external storage root
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (appContext = UploadManager.appContext) != null
                && appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null) {
            userDir = UploadManager.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        } else {
            userDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        // The app-directory path keeps its existing folder, so records already saved there are
        // still found.
        this.recordDir = userDir + RECORD_DIR_SUFFIX;

        File file = new File(recordDir);
        // enabled ends true only when the directory already existed as a directory or mkdirs
        // succeeded.
        if (!file.exists()) { // 文件不存在
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) { // 没成功
                enabled = false;
                return;
            }
        } else { // 文件存在
            boolean isDir = file.isDirectory();
            if (!isDir) { // 不是文件夹
                enabled = false;
                return;
            }
        }
        enabled = true;
    }


}
