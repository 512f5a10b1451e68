/*
 * Package-private pass-throughs used by ZipUtils: a blank check for the entry filter, and
 * create-if-absent helpers for extracted files and directories, each returning its delegate's
 * boolean.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.util.zip;

import java.io.File;

class ZipFileHelper {

    static boolean isBlank(String string) {
        return StringChecks.isNullOrBlank(string);
    }

    static boolean prepareFile(File file) {
        return FileUtils.createFileIfAbsent(file);
    }

    static boolean makeDirectory(File file) {
        return FileUtils.createDirIfAbsent(file);
    }
}
