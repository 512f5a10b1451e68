/*
 * Hands out one cached MMKVUtil per store name, each bound to the shared MMKVStore for that name.
 * initialize must run first to record the application context and set up encryption; getInstance
 * then creates the store and wrapper on first use and returns the cached wrapper after that.
 */
package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmlymmkv.MMKVInitException;
import com.ximalaya.ting.android.xmlymmkv.MMKVStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMKVUtil extends BaseMMKVUtil3 {

    private static Context appContext;

    protected static Map<String, MMKVUtil> instances;

    static {
        instances = new ConcurrentHashMap<>();
    }

    private MMKVUtil(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads asking for the same new name get the same wrapper and the
     * same store.
     */
    private static synchronized MMKVUtil getOrCreate(String name, String key) {
        if (appContext == null) {
            throw new MMKVInitException("MMKVUtil hasn't been initialized, call MMKVUtil.initialize() first!");
        }
        if (!instances.containsKey(name)) {
            MMKVUtil mmkvUtil;
            // An existing store for the name is reused even if it was created with a different
            // key; getInstance always passes a null key.
            if (!stores.containsKey(name) || stores.get(name) == null) {
                createStore(appContext, name, key);
            }
            if (appContext != null) {
                mmkvUtil = new MMKVUtil(appContext);
            } else {
                throw new MMKVInitException("MMKVUtil hasn't been initialized, call MMKVUtil.initialize() first!");
            }
            mmkvUtil.setStore(stores.get(name));
            mmkvUtil.setKey(name);
            instances.put(name, mmkvUtil);
        }
        return instances.get(name);
    }

    public static MMKVUtil getInstance(String name) {
        return getOrCreate(name, null);
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new MMKVInitException("MMKVUtil hasn't been initialized, the context in method \"initialize\" is null.");
        }
        // appContext is replaced only when it is absent or differs from the given context's
        // application context; a null application context falls back to the context itself.
        if (appContext == null || !appContext.equals(context.getApplicationContext())) {
            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
        }
        // Encryption setup is called on every call, even when appContext was left unchanged.
        EncryptUtil.getInstance(appContext).init(appContext);
    }

    private void setStore(MMKVStore store) {
        this.store = store;
    }

    private void setKey(String key) {

    }
}
