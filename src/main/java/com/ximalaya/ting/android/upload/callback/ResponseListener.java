package com.ximalaya.ting.android.upload.callback;

import com.ximalaya.ting.android.upload.http.UploadResponse;

import org.json.JSONObject;

/**
 * Receives both the upload result and the stat result for one file, identified by its key.
 */
public interface ResponseListener {

    /**
     * 每个key 对应的 上传 响应
     *
     * @param key          文件的key
     * @param uploadResult 上传结果
     * @param statResult   状态结果
     */
    void onResponse(String key, UploadResponse uploadResult, JSONObject statResult);

}
