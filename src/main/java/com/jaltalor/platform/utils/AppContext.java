package com.jaltalor.platform.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application for the whole process. init must run before any getter; until then the
 * getters return null.
 */
public class AppContext {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Application get() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
