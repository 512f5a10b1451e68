package com.ximalaya.ting.kid.baseutils;

/**
 * Remembers, for the life of the process, whether the splash video has been shown.
 */
public class SplashHelper {

    private static volatile boolean shown;

    public static boolean isShown() {
        return shown;
    }

    public static void setShown(boolean isShown) {
        shown = isShown;
    }
}
