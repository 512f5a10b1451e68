package com.ximalaya.ting.kid.huawei.support.bloom.util.zip;

public interface FileIOUtils$OnProgressUpdateListener {

    /**
     * Update Progress
     *
     * @param progress for progress
     */
    void onProgressUpdate(double progress);
}
