package com.ximalaya.ting.android.upload.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File path helpers for building make-file urls.
 */
public class PathUtil {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "m4v", "ts", "webm"));

    private static String extensionOf(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /**
     * 是否为视频文件, 按扩展名判断
     */
    public static boolean isVideoPath(String path) {
        return VIDEO_EXTENSIONS.contains(extensionOf(path).toLowerCase(Locale.ENGLISH));
    }

    /**
     * The path segment of a make-file url: the file's extension without the dot, or "" when it
     * has none.
     */
    public static String toUrlPath(String path) {
        return extensionOf(path);
    }
}
