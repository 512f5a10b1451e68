/*
 * Binds to another process's centre service by class name, stores the proxy in the shared
 * RecordStore once connected and fetches that service's keys; a disconnect removes both the proxy
 * and its keys.
 */
package com.ximalaya.ting.android.xmlymmkv.component.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.component.store.RecordStore;
import com.ximalaya.ting.android.xmlymmkv.ipc.ValueInfoStub;

/**
 * 绑定其他进程的数据变化中心服务, 连接后拉取该服务监听的 key
 */
public class BindController {

    private final RecordStore recordStore;

    public BindController(RecordStore recordStore) {
        this.recordStore = recordStore;
    }

    /**
     * 已绑定的服务不再重复绑定
     */
    public boolean bind(Context context, final String serviceClazzName) {
        // Only connected services are in the map, so a second call made before the first
        // connection completes binds again.
        if (recordStore.getServices().containsKey(serviceClazzName)) {
            return true;
        }
        Intent intent = new Intent();
        // setClassName with a Context uses that context's package name, so the class must belong
        // to this app.
        intent.setClassName(context, serviceClazzName);
        try {
            return context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ValueInfoStub.Proxy proxy = ValueInfoStub.asInterface(service);
                    if (proxy == null) {
                        return;
                    }
                    // The proxy is stored before the keys are fetched, so dispatches with force
                    // can reach it even if getAllRecords fails.
                    recordStore.getServices().put(serviceClazzName, proxy);
                    try {
                        recordStore.updateRecords(serviceClazzName, proxy.getAllRecords());
                    } catch (RemoteException e) {
                        Log.e("XmMMKV_BindController", "getAllRecords failed: " + e.getMessage());
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    recordStore.getServices().remove(serviceClazzName);
                    // Passing null makes updateRecords drop this service's keys from the union.
                    recordStore.updateRecords(serviceClazzName, null);
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // bindService throws SecurityException when binding is not allowed; false is returned
            // instead.
            Log.e("XmMMKV_BindController", "bind " + serviceClazzName + " failed: " + e.getMessage());
            return false;
        }
    }
}
