/*
 * Describes one file to upload: local path, type, submit key, upload key, optional caller type,
 * and later the server id and file URL. ToUploadObject finds items by upload key and treats an
 * upload id of 0 as not yet uploaded.
 */
package com.ximalaya.ting.android.upload.model;

import android.text.TextUtils;

import java.io.File;

public class UploadItem {

    /**
     * 文件的path
     */
    private String filePath;
    /**
     * 文件的上传key
     */
    private String uploadKey;
    /**
     * 文件的oss地址
     */
    private String fileUrl;
    /**
     * 文件的提交的key
     */
    private String submitKey;
    /**
     * 文件的上传的type
     */
    private String uploadType;
    /**
     * 文件上传后的获取的服务器ID
     */
    private long uploadId;

    private String callerType;

    /**
     * Leaves uploadKey, uploadType and submitKey null, so a key must be set with setUploadKey
     * before the item is used in key lookups.
     */
    public UploadItem(String filePath) {
        this.filePath = filePath;
    }

    public UploadItem(String filePath, String uploadType, String submitKey) {
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.submitKey = submitKey;
        // For example, "/sdcard/a.mp3" with type "audio" gives "/sdcard/a.mp3_audio". The key is
        // fixed here, so later setFilePath or setUploadType calls don't change it.
        this.uploadKey = filePath + "_" + uploadType;
    }

    public UploadItem(String filePath, String uploadType, String submitKey, String callerType){
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.submitKey = submitKey;
        this.uploadKey = filePath + "_" + uploadType;
        this.callerType = callerType;
    }

    public String getCallerType() {
        return callerType;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Reads the disk on every call and gives 0 for a null or empty path or a missing file.
     */
    public long getFileSize() {
        if (TextUtils.isEmpty(filePath)) {
            return 0L;
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                return file.length();
            } else {
                return 0L;
            }
        }
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSubmitKey() {
        return submitKey;
    }

    public long getUploadId() {
        return uploadId;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setSubmitKey(String submitKey) {
        this.submitKey = submitKey;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
