/*
 * Stand-in for the in-house util library's disk LRU cache: a small working file cache.
 * Each entry value i of key k is the file "k.i" in the cache directory; a value is written to
 * "k.i.tmp" and renamed on commit. Least recently used entries (by file time) are deleted when the
 * total size passes maxSize. Keys must be valid file names.
 */
package com.ximalaya.ting.android.xmutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DiskLruCache {

    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens (creating if needed) the cache in directory. Unfinished writes left from an earlier
     * run are deleted. appVersion is accepted for callers; entries are kept across versions.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (directory == null) {
            throw new IOException("cache directory is null");
        }
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache directory " + directory);
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(TMP_SUFFIX)) {
                    f.delete();
                }
            }
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.trimToSize();
        return cache;
    }

    /** Returns an editor for key, or null when another edit of the same key is in progress. */
    public synchronized Editor edit(String key) throws IOException {
        checkKey(key);
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    /**
     * Path of value 0 of key, or null when the key is not cached. A hit marks the entry as
     * recently used.
     */
    public synchronized String getPath(String key) {
        if (key == null) {
            return null;
        }
        File file = valueFile(key, 0);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file.getAbsolutePath();
    }

    /** Deletes least recently used entries until the cache fits maxSize. */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> values = new ArrayList<>();
        long total = 0;
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(TMP_SUFFIX)) {
                values.add(f);
                total += f.length();
            }
        }
        if (total <= maxSize) {
            return;
        }
        Collections.sort(values, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        for (File f : values) {
            if (total <= maxSize) {
                break;
            }
            String key = keyOf(f.getName());
            if (key != null && editing.contains(key)) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private static String keyOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : null;
    }

    private static void checkKey(String key) {
        if (key == null || key.isEmpty() || key.contains("/") || key.contains("\\")
                || key.contains("\n") || key.contains("\r") || key.contains(" ")) {
            throw new IllegalArgumentException("invalid cache key: " + key);
        }
    }

    private synchronized void finishEdit(Editor editor, boolean success) {
        try {
            for (int i = 0; i < valueCount; i++) {
                File tmp = new File(directory, editor.key + "." + i + TMP_SUFFIX);
                if (!tmp.exists()) {
                    continue;
                }
                if (success) {
                    File target = valueFile(editor.key, i);
                    target.delete();
                    if (!tmp.renameTo(target)) {
                        tmp.delete();
                    } else {
                        target.setLastModified(System.currentTimeMillis());
                    }
                } else {
                    tmp.delete();
                }
            }
        } finally {
            editing.remove(editor.key);
        }
        if (success) {
            trimToSize();
        }
    }

    public final class Editor {

        private final String key;
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        /** A stream writing value index; the value becomes visible only on commit. */
        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= valueCount) {
                throw new IllegalArgumentException("index " + index + " out of range 0.." + (valueCount - 1));
            }
            if (done) {
                throw new IllegalStateException("edit already finished");
            }
            try {
                return new FileOutputStream(new File(directory, key + "." + index + TMP_SUFFIX));
            } catch (FileNotFoundException e) {
                directory.mkdirs();
                return new FileOutputStream(new File(directory, key + "." + index + TMP_SUFFIX));
            }
        }

        public void commit() throws IOException {
            if (done) {
                throw new IllegalStateException("edit already finished");
            }
            done = true;
            finishEdit(this, true);
        }

        public void abort() throws IOException {
            if (done) {
                return;
            }
            done = true;
            finishEdit(this, false);
        }
    }
}
