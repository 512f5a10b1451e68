package com.ximalaya.ting.kid.baseutils;

/**
 * Whether this process talks to the production servers; set from the test-mode config at start.
 */
public class EnvFlags {

    private static volatile boolean prod = true;

    public static void setProd(boolean isProd) {
        prod = isProd;
    }
}
