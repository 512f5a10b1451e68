/*
 * Shared state for cross-process change delivery: each service's key list, the union of all keys,
 * the bound service proxies and a registration flag. BindController writes the proxies and key
 * lists, and RegisterController reads them.
 */
package com.ximalaya.ting.android.xmlymmkv.component.store;

import com.ximalaya.ting.android.xmlymmkv.ipc.ValueInfoStub;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本进程记录的其他进程监听信息: 各服务监听的 key、已绑定的服务, 以及控制广播是否已注册
 */
public class RecordStore {

    /**
     * Keyed by the name passed to updateRecords; each value is the list that service reported
     * last.
     */
    private final Map<String, List<String>> processRecords = new ConcurrentHashMap<>();

    private final Set<String> records = new CopyOnWriteArraySet<>();

    private final Map<String, ValueInfoStub.Proxy> services = new ConcurrentHashMap<>();

    private final AtomicBoolean registered = new AtomicBoolean(false);

    /**
     * 所有已知服务监听的 key 的并集
     */
    public Set<String> getRecords() {
        return records;
    }

    public AtomicBoolean registeredFlag() {
        return registered;
    }

    /**
     * 用某个服务最新的监听 key 替换其旧记录, 并重算并集
     */
    public synchronized void updateRecords(String processName, List<String> allRecords) {
        if (processName == null) {
            return;
        }
        if (allRecords == null) {
            processRecords.remove(processName);
        } else {
            processRecords.put(processName, allRecords);
        }
        Set<String> all = collect();
        // retainAll then addAll updates the set in place instead of replacing it, so holders of
        // getRecords keep a live view. Example: records {a,b} with a new union {b,c} become {b},
        // then {b,c}.
        records.retainAll(all);
        records.addAll(all);
    }

    private Set<String> collect() {
        Set<String> all = new HashSet<>();
        for (List<String> list : processRecords.values()) {
            all.addAll(list);
        }
        return all;
    }

    public Map<String, ValueInfoStub.Proxy> getServices() {
        return services;
    }
}
