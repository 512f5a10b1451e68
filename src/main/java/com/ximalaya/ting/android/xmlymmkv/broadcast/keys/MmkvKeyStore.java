/*
 * Lazily creates one multi-process MMKV file for key sets and offers set reads and writes, key
 * listing and a reload that picks up changes made by other processes.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.keys;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

/**
 * 多进程共享的 key 集合存储, 各进程把自己的 key 集合写入, 再合并成全局集合
 */
public class MmkvKeyStore {

    /**
     * volatile makes the double-checked locking in from publish a fully built instance.
     */
    private static volatile MmkvKeyStore instance;

    private final MMKV mmkv;

    private MmkvKeyStore(Context context) {
        // MMKV has to be initialized before mmkvWithID, and getRootDir is null until then.
        if (MMKV.getRootDir() == null) {
            MMKV.initialize(context);
        }
        mmkv = MMKV.mmkvWithID("xm_mmkv_broadcast_keys", MMKV.MULTI_PROCESS_MODE);
    }

    public static MmkvKeyStore from(Context context) {
        if (instance == null) {
            synchronized (MmkvKeyStore.class) {
                if (instance == null) {
                    // Only the first caller's context is used; the application context is
                    // preferred so no Activity is retained.
                    instance = new MmkvKeyStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存一份快照, 之后对 values 的修改不会写入
     */
    public void saveValues(String key, Set<String> values) {
        putValues(key, new HashSet<>(values));
    }

    public void putValues(String key, Set<String> values) {
        mmkv.encode(key, values);
    }

    public Set<String> getValues(String key) {
        // A missing key yields the new empty set passed as the default.
        return mmkv.decodeStringSet(key, new HashSet<String>());
    }

    public String[] listKeys() {
        String[] keys = mmkv.allKeys();
        // A null from allKeys becomes an empty array so callers can loop without a check.
        return keys == null ? new String[0] : keys;
    }

    /**
     * 读取其他进程写入的内容
     */
    public void reload() {
        mmkv.checkContentChangedByOuterProcess();
    }
}
