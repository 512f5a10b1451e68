package com.ximalaya.ting.kid.baseutils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties through reflection. def is returned when the property is
 * unset or cannot be read.
 */
public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            Log.w("SystemProperties", "get " + key, e);
            return def;
        }
    }
}
