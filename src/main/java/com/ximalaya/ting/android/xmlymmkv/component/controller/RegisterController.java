/*
 * Sends a change made in this process to the bound services in RecordStore, either to all of them
 * or only to those whose key list contains the changed key.
 */
package com.ximalaya.ting.android.xmlymmkv.component.controller;

import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmlymmkv.component.store.RecordStore;
import com.ximalaya.ting.android.xmlymmkv.d.OperationType;
import com.ximalaya.ting.android.xmlymmkv.ipc.ValueInfoStub;

import java.util.List;
import java.util.Map;

/**
 * 把本进程的数据变化发给监听该 key 的已绑定服务; force 时发给所有已绑定服务
 */
public class RegisterController {

    private final RecordStore recordStore;

    public RegisterController(RecordStore recordStore) {
        this.recordStore = recordStore;
    }

    public void dispatch(String processName, String key, OperationType type, boolean force) {
        // One ValueInfo is shared by all targets, and the operation travels as its enum ordinal.
        ValueInfo info = new ValueInfo(processName, key, type.ordinal());
        for (Map.Entry<String, ValueInfoStub.Proxy> entry : recordStore.getServices().entrySet()) {
            try {
                if (!force) {
                    // Without force each service is asked for its keys over Binder on every
                    // dispatch, so a send costs up to two remote calls per service.
                    List<String> records = entry.getValue().getAllRecords();
                    if (records == null || !records.contains(key)) {
                        continue;
                    }
                }
                entry.getValue().putValueInfo(info);
            } catch (Exception e) {
                Log.e("XmMMKV_RegisterController", "dispatch to " + entry.getKey() + " failed: " + e.getMessage());
            }
        }
    }
}
