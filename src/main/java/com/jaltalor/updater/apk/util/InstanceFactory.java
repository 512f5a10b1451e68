/*
 * Lazily creates and caches one instance of a configured class by reflection. get creates the
 * instance on its first call with the given constructor arguments and returns the cached object on
 * later calls, ignoring their arguments; if creation fails it returns null and tries again on the
 * next call.
 */
package com.jaltalor.updater.apk.util;

import android.util.Log;

import java.lang.reflect.Constructor;

public class InstanceFactory<T> {
    private T instance;
    private Class<? extends T> targetClass;

    private InstanceFactory(Class<? extends T> cls) {
        this.targetClass = cls;
    }

    // args alternate between a parameter type and its value
    private static <T> T createInstance(Class<?> cls, Object... args) {
        try {
            // Example: args (Context.class, ctx) gives one pair, so the constructor X(Context) is
            // called with ctx; no args selects the no-argument constructor, and an odd trailing
            // item is ignored.
            int length = args.length / 2;
            Class[] paramTypes = new Class[length];
            Object[] paramValues = new Object[length];
            for (int i = 0; i < length; i++) {
                int index = i * 2;
                paramTypes[i] = (Class) args[index];
                paramValues[i] = args[index + 1];
            }
            // getConstructor finds only public constructors whose parameter types match exactly;
            // any failure is logged and gives null.
            Constructor<?> constructor = cls.getConstructor(paramTypes);
            constructor.setAccessible(true);
            return (T) constructor.newInstance(paramValues);
        } catch (Exception e) {
            Log.d("ApkUpdateTAG", "createFromClass() " + cls + ",   " + e.getMessage());
            return null;
        }
    }

    public static <T> InstanceFactory<T> forClass(Class cls) {
        return new InstanceFactory(cls);
    }

    public T get(Object... args) {
        if (this.instance == null) {
            this.instance = createInstance(this.targetClass, args);
        }
        return this.instance;
    }
}
