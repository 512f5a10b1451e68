/*
 * Process-wide singleton that gives upload-log code, such as UploadDebugLogger, the shared Android
 * Context and LogConfig.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

public class LogEnvironment {
    private Context context;

    private LogConfig config;
    /**
     * The JVM creates the instance once, when getInstance first touches this holder.
     */
    private static class LogEnvHolder {
        public static LogEnvironment instance = new LogEnvironment();
    }

    public static LogEnvironment getInstance() {
        return LogEnvHolder.instance;
    }
    public Context getContext() {
        return context;
    }

    public LogConfig getConfig() {
        return config;
    }

    private LogEnvironment() {
    }
}
