package com.ximalaya.ting.kid.huawei.support.bloom.util.zip;

public class FileIOUtils {

    public interface OnProgressUpdateListener {

        /**
         * Update Progress
         *
         * @param progress for progress
         */
        void onProgressUpdate(double progress);
    }
}
