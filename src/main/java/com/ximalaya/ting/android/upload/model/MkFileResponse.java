package com.ximalaya.ting.android.upload.model;

/**
 * Body of a successful make-file request, read with Gson; the field names are the JSON keys.
 */
public class MkFileResponse {

    /**
     * 文件地址
     */
    private String fileUrl;

    /**
     * 业务回调数据, 含文件id
     */
    private CallbackData callbackData;

    public String getFileUrl() {
        return fileUrl;
    }

    public CallbackData getCallbackData() {
        return callbackData;
    }
}
