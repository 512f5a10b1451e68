/*
 * Reads and writes whole files as strings in the platform default charset, closing streams through
 * closeQuietly. Failures are printed and swallowed: readFile then returns null, and writeFile
 * returns without any signal.
 */
package com.jaltalor.platform.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile(File file) {
        String result = null;
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            // The whole file is loaded into memory at once, and its length is cast to int.
            byte[] bytes = new byte[(int) accessFile.length()];
            accessFile.readFully(bytes);
            result = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(accessFile);
        }
        return result;
    }

    public static void writeFile(File file, String content) {
        FileOutputStream outputStream = null;
        try {
            // FileOutputStream replaces any existing content. getBytes below uses the same default
            // charset that readFile decodes with.
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outputStream);
        }
    }
}
