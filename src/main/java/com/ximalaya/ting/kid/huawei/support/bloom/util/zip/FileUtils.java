package com.ximalaya.ting.kid.huawei.support.bloom.util.zip;

import java.io.File;
import java.io.IOException;

class FileUtils {

    /**
     * Creates the file and its missing parent directories. True when the file exists afterwards
     * as a regular file.
     */
    static boolean createFileIfAbsent(File file) {
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !createDirIfAbsent(parent)) {
            return false;
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the directory exists afterwards.
     */
    static boolean createDirIfAbsent(File file) {
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs() || file.isDirectory();
    }
}
