package com.ximalaya.ting.android.xmlogmanager.uploadlog;

/**
 * Held by LogEnvironment and returned from its getConfig accessor.
 */
public class LogConfig {
    public int getLevel() {
        throw null;
    }

    public ExpendOption getInquiry() {
        throw null;
    }
}
