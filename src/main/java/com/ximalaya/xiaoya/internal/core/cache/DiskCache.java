package com.ximalaya.xiaoya.internal.core.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used file cache in one directory, one file per key and one value per entry. An
 * edit writes to "key.tmp" and completeEdit moves it to "key" on success, so readers never see a
 * partial value. When the total size passes MAX_SIZE, the least recently used entries are removed
 * on the next completeEdit or flush.
 */
public final class DiskCache {

    private static final long MAX_SIZE = 50L * 1024 * 1024;
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    /**
     * Access order, so iteration starts at the least recently used entry.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long size;
    private boolean closed;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    /**
     * Opens the cache in dir, creating it if needed. Values left by an earlier run are kept, oldest
     * first in the LRU order; unfinished edits are deleted.
     */
    public static DiskCache open(File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create cache dir " + dir);
        }
        DiskCache cache = new DiskCache(dir);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                if (file.getName().endsWith(TMP_SUFFIX)) {
                    file.delete();
                } else if (file.isFile()) {
                    Entry entry = new Entry(file.getName());
                    entry.length = file.length();
                    entry.readable = true;
                    cache.entries.put(entry.key, entry);
                    cache.size += entry.length;
                }
            }
        }
        return cache;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private File cleanFile(String key) {
        return new File(directory, key);
    }

    private File dirtyFile(String key) {
        return new File(directory, key + TMP_SUFFIX);
    }

    /**
     * Returns null when there is no finished value for the key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream in;
        try {
            in = new FileInputStream(cleanFile(key));
        } catch (FileNotFoundException e) {
            // The file was removed behind the cache's back.
            remove(key);
            return null;
        }
        return new Snapshot(key, new InputStream[]{in});
    }

    /**
     * Returns null while another edit of the same key is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /**
     * Ends an edit: closes its stream, then publishes the written value when success is true, or
     * discards it.
     */
    public static void completeEdit(DiskCache cache, Editor editor, boolean success) throws IOException {
        synchronized (cache) {
            Entry entry = editor.entry;
            if (entry.currentEditor != editor) {
                throw new IllegalStateException("edit already completed");
            }
            if (editor.stream != null) {
                try {
                    editor.stream.close();
                } catch (IOException e) {
                    editor.hasErrors = true;
                }
            }
            File dirty = cache.dirtyFile(entry.key);
            boolean publish = success && !editor.hasErrors && dirty.exists();
            if (publish) {
                File clean = cache.cleanFile(entry.key);
                if (clean.exists()) {
                    clean.delete();
                }
                if (!dirty.renameTo(clean)) {
                    dirty.delete();
                    publish = false;
                } else {
                    cache.size = cache.size - entry.length + clean.length();
                    entry.length = clean.length();
                    entry.readable = true;
                }
            } else {
                dirty.delete();
            }
            entry.currentEditor = null;
            if (!publish && !entry.readable) {
                cache.entries.remove(entry.key);
            }
            cache.trimToSize();
        }
    }

    /**
     * Removes the finished value of the key. Returns false when there was none or an edit of it is
     * in progress.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        File clean = cleanFile(key);
        if (clean.exists() && !clean.delete()) {
            throw new IOException("failed to delete " + clean);
        }
        size -= entry.length;
        entries.remove(key);
        return true;
    }

    /**
     * Brings the cache back under its size limit.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet().iterator();
        while (size > MAX_SIZE && iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            if (entry.currentEditor != null || !entry.readable) {
                continue;
            }
            File clean = cleanFile(entry.key);
            if (clean.exists() && !clean.delete()) {
                throw new IOException("failed to delete " + clean);
            }
            size -= entry.length;
            iterator.remove();
        }
    }

    /**
     * Closes the cache and deletes all its files.
     */
    public synchronized void delete() throws IOException {
        closed = true;
        entries.clear();
        size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.delete()) {
                    throw new IOException("failed to delete " + file);
                }
            }
        }
    }

    public static final class Entry {
        public final String key;
        long length;
        boolean readable;
        Editor currentEditor;

        Entry(String key) {
            this.key = key;
        }
    }

    /**
     * A finished value; the caller reads and closes streams[0].
     */
    public static final class Snapshot {
        public final String key;
        public final InputStream[] streams;

        Snapshot(String key, InputStream[] streams) {
            this.key = key;
            this.streams = streams;
        }
    }

    /**
     * Writes one value. hasErrors is set when a write to the stream fails, and committed is left to
     * the caller to mark a completed edit.
     */
    public final class Editor {
        public final Entry entry;
        public boolean hasErrors;
        public boolean committed;
        OutputStream stream;

        Editor(Entry entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream() throws IOException {
            synchronized (DiskCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException("edit already completed");
                }
                if (stream == null) {
                    stream = new ErrorTrackingOutputStream(new FileOutputStream(dirtyFile(entry.key)));
                }
                return stream;
            }
        }

        /**
         * Marks the edit failed instead of throwing, so the writer can finish and the edit is then
         * discarded.
         */
        private final class ErrorTrackingOutputStream extends FilterOutputStream {
            ErrorTrackingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }
}
