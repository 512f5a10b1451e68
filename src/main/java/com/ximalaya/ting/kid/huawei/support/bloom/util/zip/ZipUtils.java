/*
 * Extracts the entries of a zip archive into a target directory, optionally keeping only entries
 * whose normalized path contains a filter substring. unzip delegates to unzipFiltered with no
 * filter. unzipFiltered walks the entries in archive order, skips any path with a parent-directory
 * step, and hands each kept entry to extractEntry, which creates the directory or file and copies
 * its bytes.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.util.zip;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    public static List<File> unzip(File zipFile, File targetDirectory) throws IOException {
        return unzipFiltered(zipFile, targetDirectory, null);
    }

    public static List<File> unzipFiltered(File zipFile, File targetDirectory, String filter) throws IOException {
        if (zipFile == null || targetDirectory == null) {
            // Null arguments return null rather than an empty list, so callers must handle both
            // results.
            return null;
        }
        List<File> extractedEntryList = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zipEntries = zip.entries();
        try {
            boolean f = ZipFileHelper.isBlank(filter);
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                // Backslashes become slashes so the parent-directory check below also catches
                // Windows-style separators, e.g. "a\..\b" becomes "a/../b".
                String entryPath = zipEntry.getName().replace("\\", "/");
                if (entryPath.contains("../")) {
                    Log.e("ZipUtils", "entryName: " + entryPath + " is dangerous!");
                    continue;
                }

                // A blank filter, checked once as f, keeps every entry and also keeps contains
                // from ever seeing a null filter; otherwise a plain substring match applies, e.g.
                // filter "img" keeps "res/img/a.png".
                if (f || entryPath.contains(filter)) {
                    if (!extractEntry(targetDirectory, extractedEntryList, zip, zipEntry, entryPath)) {
                        // The first entry that cannot be created stops the loop; files already
                        // extracted stay on disk and the partial list is returned without an
                        // exception.
                        break;
                    }
                }
            }
        } finally {
            // The archive is closed even when extraction throws.
            zip.close();
        }
        return extractedEntryList;
    }

    private static boolean extractEntry(File destFolder, List<File> extractedEntryList, ZipFile zipFile,
                                        ZipEntry zipEntry, String entryPath) throws IOException {
        File entryFile = new File(destFolder, entryPath);
        // The file is listed before it is created, so an entry that fails to be created is still
        // the last element of the returned list.
        extractedEntryList.add(entryFile);

        if (zipEntry.isDirectory()) {
            return ZipFileHelper.makeDirectory(entryFile);
        } else {
            boolean status;
            // If the file cannot be prepared, nothing is written and false is returned, which
            // stops unzipFiltered.
            if ((status = ZipFileHelper.prepareFile(entryFile))) {
                InputStream is = null;
                BufferedOutputStream bos = null;
                try {
                    is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    bos = new BufferedOutputStream(new FileOutputStream(entryFile));
                    byte buffer[] = new byte[8192];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                } finally {
                    // Both streams are closed in finally, and closing the buffered output stream
                    // flushes its remaining bytes to the file.
                    if (null != is) {
                        is.close();
                    }
                    if (null != bos) {
                        bos.close();
                    }
                }
            }
            return status;
        }

    }

}
