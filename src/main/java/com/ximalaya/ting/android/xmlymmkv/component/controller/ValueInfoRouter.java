/*
 * Delivers a change received from another process to the single observer registered under that key
 * in ListenerRegistry, picking the observer map by the operation type.
 */
package com.ximalaya.ting.android.xmlymmkv.component.controller;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmlymmkv.component.store.ServiceInfoStore;
import com.ximalaya.ting.android.xmlymmkv.d.OperationType;
import com.ximalaya.ting.android.xmlymmkv.f.ListenerRegistry;
import com.ximalaya.ting.android.xmlymmkv.f.ValueObserver;

import java.util.Map;

/**
 * 把其他进程传来的数据变化分发给本进程对应 key 的观察者:
 * 保存给 observers, 删除给 pendingObservers, 更新给 otherObservers
 */
public class ValueInfoRouter {

    public void route(ServiceInfoStore store, ValueInfo info) {
        if (store == null || info == null || info.key == null) {
            return;
        }
        // Keys that have no observer of any kind in this process are dropped before any map
        // lookup.
        if (!store.getServiceNames().contains(info.key)) {
            return;
        }
        Map<String, ValueObserver> observers;
        ListenerRegistry registry = ListenerRegistry.getInstance();
        if (info.type == OperationType.SAVE.ordinal()) {
            observers = registry.getObservers();
        } else if (info.type == OperationType.DELETE.ordinal()) {
            observers = registry.getPendingObservers();
        } else {
            // Any type other than SAVE or DELETE, including an unknown number, goes to
            // otherObservers.
            observers = registry.getOtherObservers();
        }
        ValueObserver observer = observers.get(info.key);
        if (observer != null) {
            // The observer runs synchronously on the thread that called route.
            observer.onValueChanged(info.key, info.storeName, info.type);
        }
    }
}
