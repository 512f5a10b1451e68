/*
 * Keeps process-wide sets of keys per operation kind and refreshes them from the shared
 * MmkvKeyStore, which other processes also write.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.keys;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 需要广播通知的 key 集合(保存、删除、更新), 各进程合并后的结果记在 records 中
 */
public class KeySets {

    /**
     * CopyOnWriteArraySet lets readers iterate while load adds to it.
     */
    public static Set<String> saveKeys = new CopyOnWriteArraySet<>();

    public static Set<String> deleteKeys = new CopyOnWriteArraySet<>();

    public static Set<String> updateKeys = new CopyOnWriteArraySet<>();

    /**
     * 最近一次加载的合并结果, 按分组 key 存放
     */
    public static Map<String, Set<String>> records = new HashMap<>();

    /**
     * 重新加载各进程合并后的 key 集合
     *
     * @param mode 加载方式, 目前只有 0(全部分组)
     */
    public static synchronized void load(Context context, int mode) {
        MmkvKeyStore store = MmkvKeyStore.from(context);
        // The reload must come before the reads so values written by other processes are seen.
        store.reload();
        Set<String> saved = store.getValues("key_save");
        Set<String> deleted = store.getValues("key_delete");
        Set<String> updated = store.getValues("key_update");
        // addAll only adds, so a key removed from the shared store stays in these sets, while
        // records below is replaced by the latest values.
        saveKeys.addAll(saved);
        deleteKeys.addAll(deleted);
        updateKeys.addAll(updated);
        records.put("key_save", saved);
        records.put("key_delete", deleted);
        records.put("key_update", updated);
    }
}
