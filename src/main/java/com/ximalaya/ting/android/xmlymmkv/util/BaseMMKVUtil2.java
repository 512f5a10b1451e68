/*
 * Keeps one MMKVStore per file name in a static concurrent map and routes each store's save and
 * delete callbacks into change reporting. When a store changes, recordChange sends String values
 * to the alert dispatcher for the length check and then tells ComponentManager which store, key
 * and operation changed. Constructing an instance registers the control receiver only when it is
 * given an application context.
 */
package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.MMKVStore;
import com.ximalaya.ting.android.xmlymmkv.component.ComponentManager;
import com.ximalaya.ting.android.xmlymmkv.d.DataChangeListener;
import com.ximalaya.ting.android.xmlymmkv.d.OperationType;
import com.ximalaya.ting.android.xmlymmkv.e.AlertManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseMMKVUtil2 extends BaseMMKVAccessor {

    protected static Map<String, MMKVStore> stores;

    static {
        stores = new ConcurrentHashMap<>();
    }

    private ComponentManager componentManager;

    public BaseMMKVUtil2(Context context) {
        componentManager = ComponentManager.getInstance();
        // A context is treated as the application context only if it equals its own
        // getApplicationContext(); any other context skips registering the receiver.
        if (context.equals(context.getApplicationContext())) {
            initComponent(context);
        }
    }

    /**
     * 创建一个存储器
     *
     * @param context context
     * @param name    文件标识
     * @param key     传给存储器的密钥
     */
    protected static void createStore(final Context context, final String name, final String key) {
        // This replaces any store already held under this name, and the listener keeps context and
        // name so each callback reports which store it came from.
        stores.put(name, new MMKVStore(context, name, key, new DataChangeListener() {
            @Override
            public void onSave(String key, Object value) {
                BaseMMKVUtil2.recordChange(context, OperationType.SAVE, name, key, value);
            }

            @Override
            public void onDelete(String key, Object value) {
                BaseMMKVUtil2.recordChange(context, OperationType.DELETE, name, key, value);
            }
        }));
    }

    private static void recordChange(Context context, OperationType operationType, String storeName, String key, Object value) {
        //如果存放大于400的字符串, 则通知监听并附带栈日志
        if(value instanceof String) {
            AlertManager.getInstance().onStringTooLong(storeName, key, (String)value);
        }
        ComponentManager.getInstance().notifyValueChanged(storeName,key, operationType);
    }

    private void initComponent(Context context) {
        if (context == null) {
            return;
        }
        componentManager.registerControlReceiver(context);
    }
}
