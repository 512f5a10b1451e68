package com.ximalaya.ting.android.upload.callback;

import com.ximalaya.ting.android.upload.model.IToUploadObject;

/**
 * Per-item callbacks; every method receives the IToUploadObject that the event belongs to.
 */
public interface ItemListener {

    /**
     * 当项目上传成功时回调
     *
     * @param item 成功的项目
     */
    void onItemSucceeded(IToUploadObject item);

    /**
     * 当项目上传失败时回调
     *
     * @param item  失败的项目
     * @param error 异常信息
     */
    void onItemError(IToUploadObject item, String error);

    /**
     * 当项目上传状态改变时回调
     *
     * @param item 状态改变的项目
     * @param code 状态改变的代码
     */
    void onItemStatus(IToUploadObject item, int code);

}
