/*
 * Wraps one MMKV instance opened in multi-process mode, initializing MMKV on first use, and passes
 * each int write on to an optional listener.
 */
package com.ximalaya.ting.android.xmlymmkv;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmlymmkv.d.DataChangeListener;

/**
 * 一个 mmkv 文件的存储器, 多进程模式打开; 写入后回调数据变化监听
 */
public class MMKVStore {

    private final MMKV mmkv;

    private final DataChangeListener listener;

    /**
     * @param name 文件标识
     * @param key  加密密钥, 为 null 时不加密
     */
    public MMKVStore(Context context, String name, String key, DataChangeListener listener) {
        // getRootDir stays null until MMKV is initialized, so the first store created initializes
        // it with this context.
        if (MMKV.getRootDir() == null) {
            MMKV.initialize(context);
        }
        this.mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE, key);
        this.listener = listener;
    }

    public int getInt(String key, int defValue) {
        return mmkv.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mmkv.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        mmkv.putInt(key, value);
        if (listener != null) {
            // The listener is called after the value is written, on the caller's thread; reads
            // never notify it.
            listener.onSave(key, value);
        }
    }
}
