/*
 * Describes this process's centre service: its class name, a bound flag and the keys that have any
 * observer in ListenerRegistry.
 */
package com.ximalaya.ting.android.xmlymmkv.component.store;

import com.ximalaya.ting.android.xmlymmkv.component.MmkvValueInfoCentreService;
import com.ximalaya.ting.android.xmlymmkv.f.ListenerRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本进程数据变化中心服务的信息: 服务类名、是否被绑定, 以及本进程注册了监听的 key
 */
public class ServiceInfoStore {

    private final AtomicBoolean bound = new AtomicBoolean(false);

    public String getClassName() {
        return MmkvValueInfoCentreService.class.getName();
    }

    public AtomicBoolean boundFlag() {
        return bound;
    }

    /**
     * 本进程注册了观察者的所有 key
     */
    public Set<String> getServiceNames() {
        // Built fresh on each call from the three observer maps, so the result reflects
        // registrations at call time and a key present in several maps appears once.
        ListenerRegistry registry = ListenerRegistry.getInstance();
        Set<String> names = new HashSet<>();
        names.addAll(registry.getObservers().keySet());
        names.addAll(registry.getPendingObservers().keySet());
        names.addAll(registry.getOtherObservers().keySet());
        return names;
    }
}
