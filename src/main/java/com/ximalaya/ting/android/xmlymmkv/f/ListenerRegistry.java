/*
 * Process-wide holder for three maps from string keys to ValueObserver, created once through
 * double-checked locking on a volatile field.
 */
package com.ximalaya.ting.android.xmlymmkv.f;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外注册监听的实现Map
 *
 */
public class ListenerRegistry {
    private static volatile ListenerRegistry instance = null;

    private ListenerRegistry() {

    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The getters return these live maps, not copies, so entries put in through any getter are
     * seen by every caller of getInstance.
     */
    private Map<String, ValueObserver> observers = new HashMap<>();

    private Map<String, ValueObserver> pendingObservers = new HashMap<>();

    private Map<String, ValueObserver> otherObservers = new HashMap<>();

    public Map<String, ValueObserver> getPendingObservers() {
        return pendingObservers;
    }

    public Map<String, ValueObserver> getObservers() {
        return observers;
    }

    public Map<String, ValueObserver> getOtherObservers() {
        return otherObservers;
    }
}
