/*
 * Reports free bytes on the data partition and on the primary external storage.
 */
package com.ximalaya.ting.kid.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    /**
     * Multiplies available blocks by block size in long arithmetic. Any StatFs failure, such as an
     * unreadable path, returns 0, so 0 means either no free space or a failed query.
     */
    private static long getAvailableSpace(File file) {
        long blockSize, availableBlocks;
        try {
            StatFs stat = new StatFs(file.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return availableBlocks * blockSize;
    }

    public static long getDataAvailableSpace() {
        return getAvailableSpace(Environment.getDataDirectory());
    }

    public static long getExternalAvailableSpace() {
        return getAvailableSpace(Environment.getExternalStorageDirectory());
    }
}
