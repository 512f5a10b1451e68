/*
 * Streams the input into the file in 8 KB chunks, overwriting any earlier content.
 * Try-with-resources closes both streams even when a read or write throws.
 */
package com.velvalix.frame.diandu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制
 */
public class FileCopyUtils {

    /**
     * Copies the stream into file (replacing it) and closes the stream.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and n may be less than the buffer size, so
            // only the first n bytes are written.
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
