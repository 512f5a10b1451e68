/* Stand-in for the in-house route service registry: maps a service interface to its implementation class. */
package com.ximalaya.ting.android.routeservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouteServiceRegistry {

    private static final RouteServiceRegistry INSTANCE = new RouteServiceRegistry();

    private final Map<Class<?>, Class<?>> implementations = new ConcurrentHashMap<>();

    private RouteServiceRegistry() {
    }

    public static RouteServiceRegistry getInstance() {
        return INSTANCE;
    }

    /** A later registration for the same interface replaces the earlier one (and drops its built instance). */
    public <T> void registerService(Class<T> serviceInterface, Class<? extends T> implementation) {
        if (serviceInterface == null || implementation == null) {
            throw new IllegalArgumentException("service interface and implementation must not be null");
        }
        implementations.put(serviceInterface, implementation);
        RouteServiceManager.getInstance().forget(serviceInterface);
    }

    Class<?> getImplementation(Class<?> serviceInterface) {
        return implementations.get(serviceInterface);
    }
}
