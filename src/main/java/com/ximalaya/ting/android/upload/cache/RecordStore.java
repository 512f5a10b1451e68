/*
 * Contract to save, fetch and remove a resumable upload record by its alias string.
 */
package com.ximalaya.ting.android.upload.cache;

import com.ximalaya.ting.android.upload.model.UploadFileRecord;

/**
 * 保存断点信息
 */
public interface RecordStore {

    void save(String alias, UploadFileRecord record);

    void remove(String alias);

    UploadFileRecord get(String alias);

}
