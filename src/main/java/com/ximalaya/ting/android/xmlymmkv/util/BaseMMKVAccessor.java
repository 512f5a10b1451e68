/*
 * Typed get and put helpers over the single MMKVStore that subclasses assign to store; while it is
 * still null, each call logs and falls back instead of throwing.
 */
package com.ximalaya.ting.android.xmlymmkv.util;

import com.ximalaya.ting.android.xmlymmkv.MMKVStore;
import com.ximalaya.ting.android.xmutil.Logger;

public abstract class BaseMMKVAccessor {

    protected MMKVStore store;

    /**
     * 获取Int型
     *
     * @param key      key
     * @param defValue default value
     * @return value
     */
    public int getInt(String key, int defValue) {
        // With no store, the caller's default comes back unchanged.
        if (null == store) {
            Logger.log("XmMMKV_BaseMMKVUtil", "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            return defValue;
        }
        return store.getInt(key, defValue);
    }

    /**
     * 获取String型
     *
     * @param key      key
     * @return value
     */
    public String getString(String key) {
        if (null == store) {
            Logger.log("XmMMKV_BaseMMKVUtil", "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            // The result is the empty string both when the store is missing and, through the
            // default below, when the key is absent, so callers cannot tell these cases apart.
            return "";
        }
        return store.getString(key, "");
    }

    /**
     * 存储Int型
     *
     * @param key   key
     * @param value value
     */
    public void putInt(String key, int value) {
        if (null == store) {
            Logger.log("XmMMKV_BaseMMKVUtil", "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            return;
        }
        store.putInt(key, value);
    }

}
