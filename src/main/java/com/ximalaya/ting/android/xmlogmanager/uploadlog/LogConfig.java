/*
 * Configuration holder exposing a log level and an IExpendInquiry, which UploadDebugLogger reads
 * through LogEnvironment.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import com.ximalaya.ting.android.xmlog.manager.IExpendInquiry;

public class LogConfig {
    public int getLevel() {
        throw null;
    }

    public IExpendInquiry getInquiry() {
        throw null;
    }
}
