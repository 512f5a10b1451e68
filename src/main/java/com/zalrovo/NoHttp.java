/*
 * Static holder for the single InitializationConfig; a later initialize replaces the earlier one.
 */
package com.zalrovo;

import android.content.Context;

/**
 * Entry point of the request library; initialize must run before any request.
 */
public class NoHttp {
    private static InitializationConfig sInitializeConfig;

    public static void initialize(InitializationConfig initializeConfig) {
        sInitializeConfig = initializeConfig;
    }

    public static InitializationConfig getInitializeConfig() {
        // This fails at once with a clear message when initialize was never called, instead of a
        // NullPointerException in callers such as getContext.
        if (sInitializeConfig == null) {
            throw new IllegalStateException("Please invoke NoHttp.initialize(InitializationConfig) first.");
        }
        return sInitializeConfig;
    }

    public static Context getContext() {
        return getInitializeConfig().getContext();
    }
}
