/*
 * Builds the upload service's endpoint URLs for token, block, file creation and statistics calls.
 * Each one is prefixed by a base that is chosen from UploadFlags at call time.
 */
package com.ximalaya.ting.android.upload.common;

import com.ximalaya.ting.android.upload.UploadFlags;

public final class UploadUrls {

    /**
     * Puts the size and extension into path segments: fileSize 2048 with ext mp3 ends the URL with
     * mkfile/2048/ext/mp3/.
     */
    public static String mkFileUrl(long fileSize, String ext) {
        return String.format(baseUrl() + "clamper-server/mkfile/%d/ext/%s/", fileSize, ext);
    }

    public static String videoMkFileUrl(long fileSize, String ext){
        return String.format(baseUrl() + "clamper-server/mkfile/video/%d/ext/%s/", fileSize, ext);
    }

    public static String blockStatUrl() {
        return baseUrl() + "clamper-token/stat/block";
    }

    public static String fileStatUrl() {
        return baseUrl() + "clamper-token/stat/file";
    }

    /**
     * Returns the test base when UploadFlags is disabled and the HTTPS base otherwise.
     */
    private static String baseUrl() {
        if (!UploadFlags.isEnabled()) {
            return "http://upload-test.example/";
        }
        return "https://upload.example/";
    }

    public static String tokenUrl(String name, long fileSize, String type) {
        return String.format(baseUrl() + "clamper-token/token?fileName=%s&fileSize=%d&uploadType=%s", name, fileSize, type);
    }

    public static String mkBlockUrl() {
        return baseUrl() + "clamper-server/mkblk/";
    }
}
