/*
 * Holds the one disk-backed store for TTS audio, kept in a DiskCache under the app's external
 * files directory. getInstance reopens the store on each call while it is unavailable. When
 * external storage is absent the store stays null, so reads return null and writes are skipped.
 * TtsSdkImpl may delete it and null the public field, after which the next getInstance opens a
 * fresh one.
 */
package com.ximalaya.xiaoya.internal.business.tts.cache;

import android.content.Context;

import com.ximalaya.xiaoya.internal.core.cache.DiskCache;
import com.ximalaya.xiaoya.internal.core.util.GlobalContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地磁盘缓存tts
 */
public final class TtsDiskCache {

    private static final TtsDiskCache INSTANCE = new TtsDiskCache();

    /**
     * The open is retried on every call while the cache is null, so it recovers once storage
     * becomes available or after clearTtsCache.
     */
    public static TtsDiskCache getInstance() {
        if (!INSTANCE.isAvailable()) {
            if (INSTANCE.cache == null || INSTANCE.cache.isClosed()) {
                try {
                    Context context = GlobalContext.getContext();
                    // getExternalFilesDir returns null when shared storage is not available; the
                    // cache then stays unavailable.
                    File dir = context.getExternalFilesDir(null);
                    if (dir != null) {
                        String path = dir.getAbsolutePath() + "/model/tts_cache/";
                        dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        INSTANCE.cache = DiskCache.open(dir);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Public because TtsSdkImpl.clearTtsCache deletes the cache through it and resets it to null.
     */
    public DiskCache cache;

    private TtsDiskCache() {}

    /**
     * Returns null on a miss, when the cache is unavailable or when the lookup throws, so callers
     * treat all three the same way.
     */
    public InputStream openStream(String key) {
        if (!isAvailable()) {
            return null;
        }
        try {
            //根据key，从缓存中找值
            DiskCache.Snapshot snapshot = cache.get(key);
            // Only the entry's first value stream holds the audio.
            if (snapshot != null) {
                //返回缓存中的数据流
                return snapshot.streams[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void put(String key, InputStream inputStream) {
        if (!isAvailable()) {
            return;
        }
        try {
            DiskCache.Editor editor = cache.edit(key);
            // When edit returns null nothing is written, but the cache is still flushed.
            if (editor != null) {
                //写入缓存区
                OutputStream stream = editor.newOutputStream();
                byte[] bytes = new byte[1024];
                while (true) {
                    int n = inputStream.read(bytes);
                    if (n == -1) {
                        break;
                    }
                    stream.write(bytes, 0, n);
                }
                //提交
                if (editor.hasErrors) {
                    // An edit with errors is rolled back and its key removed, so a half-written
                    // entry is never served.
                    DiskCache.completeEdit(cache, editor, false);
                    cache.remove(editor.entry.key);
                } else {
                    DiskCache.completeEdit(cache, editor, true);
                }
                editor.committed = true;
            }
            // Flushing after each put persists the cache's record of the change.
            cache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isAvailable() {
        return cache != null;
    }

}
