/*
 * Callback receiving uploaded and total byte counts for a key.
 */
package com.ximalaya.ting.android.upload.callback;

/**
 * 监听上传进度
 */
public interface ProgressListener {

    void onProgress(String key, long uploadedBytes, long totalBytes);
}
