/*
 * Finds the running Application without being handed a Context. It does this once, when the class
 * is first loaded, by calling ActivityThread.currentActivityThread() and then getApplication()
 * through reflection. getContext then returns that cached Application.
 */
package com.ximalaya.xiaoya.internal.core.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public final class GlobalContext {
    @SuppressLint("StaticFieldLeak")
    private static final Application application;

    static {
        try {
            Object activityThread = getActivityThread();
            Method app = activityThread.getClass().getMethod("getApplication");
            application = (Application) app.invoke(activityThread);
        } catch (Throwable e) {
            Log.e("GlobalContext", e.toString());
            // Any failure ends here, including a null ActivityThread that turns into a
            // NullPointerException at getClass. Throwing fails class initialisation, so every
            // later use of GlobalContext throws as well.
            throw new IllegalStateException("Can not access Application context by magic code, boom!", e);
        }
    }

    public static Context getContext() {
        return GlobalContext.application;
    }

    private static Object getActivityThread() {
        try {
            Class<?> localClass;
            localClass = Class.forName("android.app.ActivityThread");
            Method method = localClass.getMethod("currentActivityThread");
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Exception e) {
            Log.e("GlobalContext", e.toString());
        }
        return null;
    }
}
