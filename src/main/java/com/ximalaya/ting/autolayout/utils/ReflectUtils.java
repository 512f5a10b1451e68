package com.ximalaya.ting.autolayout.utils;

/**
 * Creates objects from class names given in layout attributes.
 */
public class ReflectUtils {

    /**
     * The class needs a public no-arg constructor; any failure is rethrown as RuntimeException.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
