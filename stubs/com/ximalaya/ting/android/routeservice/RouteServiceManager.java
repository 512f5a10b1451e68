/*
 * Stand-in for the in-house route service manager: hands out one instance per registered service
 * interface, built on first request from the class given to RouteServiceRegistry (its no-argument
 * constructor, private ones included) and initialised with the application context.
 */
package com.ximalaya.ting.android.routeservice;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.xmutil.app.AppContextHolder;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouteServiceManager {

    private static final String TAG = "RouteServiceManager";
    private static final RouteServiceManager INSTANCE = new RouteServiceManager();

    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    private RouteServiceManager() {
    }

    public static RouteServiceManager getInstance() {
        return INSTANCE;
    }

    /** Returns null when nothing is registered for the interface or the implementation cannot be built. */
    public <T> T getService(Class<T> serviceInterface) {
        if (serviceInterface == null) {
            return null;
        }
        Object existing = instances.get(serviceInterface);
        if (existing != null) {
            return serviceInterface.cast(existing);
        }
        synchronized (this) {
            existing = instances.get(serviceInterface);
            if (existing != null) {
                return serviceInterface.cast(existing);
            }
            Class<?> impl = RouteServiceRegistry.getInstance().getImplementation(serviceInterface);
            if (impl == null) {
                return null;
            }
            try {
                Constructor<?> constructor = impl.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object service = constructor.newInstance();
                if (service instanceof IService) {
                    Context context = AppContextHolder.getContext();
                    ((IService) service).init(context);
                }
                instances.put(serviceInterface, service);
                return serviceInterface.cast(service);
            } catch (Exception e) {
                Log.e(TAG, "cannot create service " + impl.getName(), e);
                return null;
            }
        }
    }

    void forget(Class<?> serviceInterface) {
        instances.remove(serviceInterface);
    }
}
