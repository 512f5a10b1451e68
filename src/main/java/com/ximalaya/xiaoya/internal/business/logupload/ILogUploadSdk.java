package com.ximalaya.xiaoya.internal.business.logupload;

/**
 * Uploads an SDK log file.
 */
public interface ILogUploadSdk {

    void uploadLogFile(String fileFullName);
}
