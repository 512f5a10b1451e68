/* Stand-in for the in-house util library's application context holder: finds the running Application itself when no one has set it. */
package com.ximalaya.ting.android.xmutil.app;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

public class AppContextHolder {

    private static volatile Context context;

    private AppContextHolder() {
    }

    /** Returns the application context, or null before the Application object exists. */
    public static Context getContext() {
        Context ctx = context;
        if (ctx == null) {
            Application app = currentApplication();
            if (app != null) {
                ctx = app;
                context = app;
            }
        }
        return ctx;
    }

    private static Application currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
