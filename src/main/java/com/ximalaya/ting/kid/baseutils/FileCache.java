package com.ximalaya.ting.kid.baseutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects as one file per key in a directory under the app's files dir.
 */
public class FileCache {

    private final File dir;

    public FileCache(Context context, String dirName) {
        dir = new File(context.getFilesDir(), dirName);
    }

    /**
     * Replaces the file for key. A failed write is logged and leaves no usable entry.
     */
    public synchronized void write(String key, Serializable value) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            Logger2.e("FileCache", e);
        }
    }

    /**
     * The stored object, or null when no file exists for key or it cannot be read back.
     */
    public synchronized Object read(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger2.e("FileCache", e);
            return null;
        }
    }
}
