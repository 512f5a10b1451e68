/*
 * Extracts a zip archive entry by entry into a directory, creating that directory first, and
 * checks each entry's resolved path against it before writing anything.
 */
package com.ximalaya.ting.android.xmccmanager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压热更新资源包
 */
public class XMZipUtils {

    /**
     * 把 zipFilePath 解压到 destDirectory. Entries that would land outside destDirectory are
     * refused with an IOException.
     */
    public static void unZip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("mkdirs fail: " + destDirectory);
        }
        // The trailing separator makes the prefix test exact: with destination /data/res, a path
        // such as /data/res2/x does not pass as being inside.
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Entries are handled in stream order, so if a later entry fails the check, files
            // written for earlier entries stay on disk.
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Canonical paths resolve .. and symbolic links, so an entry named ../x maps
                // outside destPath and an IOException is thrown.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("illegal zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // Parent directories are made here because an archive may list a file without a
                // directory entry for its folder before it.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one file.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
