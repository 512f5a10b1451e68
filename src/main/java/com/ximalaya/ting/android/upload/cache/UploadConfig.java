/*
 * Holds upload settings copied from a Builder whose fields start at the defaults shown there: 1
 * MiB chunks, 10 retries, a timeout of 60 and 2 threads. If the builder leaves the record store or
 * the name generator null, the constructor falls back to the disk store singleton and to a
 * generator that joins the alias with the reversed file path.
 */
package com.ximalaya.ting.android.upload.cache;

import com.ximalaya.ting.android.upload.cache.disk.DiskRecordStore;
import com.ximalaya.ting.android.upload.common.UploadListener;

import java.io.File;

public final class UploadConfig {

    /**
     * 返回 NameGenerator ， 如果传递为 null ， 返回默认实现
     *
     * @param generator generator
     * @return 返回 generator
     */
    private NameGenerator orDefaultNameGenerator(NameGenerator generator) {
        if (generator == null) {
            generator = new NameGenerator() {

                @Override
                public String generateName(String alias, File file) {
                    // For example, alias "a" with path "/sd/x.mp3" gives "a_._3pm.x/ds/".
                    return alias + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                }

            };
        }
        return generator;
    }

    public final RecordStore recordStore;

    public final NameGenerator nameGenerator;

    public int chunkSize;

    public final int threadCount;

    /**
     * retry count
     */
    public final int retryCount;

    /**
     * 连接超时
     */
    public final int timeout;

    public static class Builder {

        private RecordStore recordStore = null;
        private NameGenerator nameGenerator = null;
        private boolean debug = false;
        /**
         * 1024 * 1024 = 1,048,576 bytes; splitSize is four times that.
         */
        private int chunkSize = 1024 * 1024;
        private int splitSize = 4 * 1024 * 1024;
        private int retryCount = 10;
        private UploadListener listener;
        private int timeout = 60;
        private int threadCount = 2;

        public UploadConfig build() {
            return new UploadConfig(this);
        }
    }

    private UploadConfig(Builder builder) {
        boolean debug = builder.debug;
        this.chunkSize = builder.chunkSize;
        int splitSize = builder.splitSize;
        this.retryCount = builder.retryCount;
        this.timeout = builder.timeout;
        // The first getInstance call builds the disk store, which reads UploadManager.appContext
        // at that moment to pick its directory.
        this.recordStore = builder.recordStore != null ? builder.recordStore : DiskRecordStore.getInstance();
        this.nameGenerator = orDefaultNameGenerator(builder.nameGenerator);
        this.threadCount = builder.threadCount;
        UploadListener listener = builder.listener;
    }


}
