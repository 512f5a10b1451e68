/*
 * Helpers for the hot-update resource directory: an existence check, a recursive delete and a
 * recursive copy. deleteDir and copyDir both walk the tree depth-first through private recursive
 * helpers, deleting children before their parent and creating target directories before copying
 * into them.
 */
package com.ximalaya.ting.android.xmccmanager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 热更新资源目录的文件操作
 */
public class XMFileUtils {

    public static boolean isFileExist(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * 删除目录及其全部内容; 不存在时什么也不做
     */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Children are removed before their directory because File.delete does not remove a directory
     * that still has entries.
     */
    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the path cannot be listed, and that case is skipped.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 把 fromDir 下的全部内容复制到 toDir, 同名文件被覆盖
     */
    public static void copyDir(String fromDir, String toDir) throws IOException {
        copy(new File(fromDir), new File(toDir));
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // An existing target directory is reused, so files already in it with no counterpart
            // in the source stay in place.
            if (!to.exists() && !to.mkdirs()) {
                throw new IOException("mkdirs fail: " + to.getAbsolutePath());
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child keeps its name under the target, so from/a/b.txt is copied to
                    // to/a/b.txt.
                    copy(child, new File(to, child.getName()));
                }
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        try {
            // FileOutputStream truncates an existing target file, which is how a same-name file is
            // overwritten.
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The nested finally blocks close the output before the input, and the input is
                // closed even when opening the output fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
