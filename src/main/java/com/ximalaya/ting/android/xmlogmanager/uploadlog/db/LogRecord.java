/*
 * One stored log row, its id and content, plus an uploading flag and an XmLogger.Builder that
 * callers set.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog.db;

import com.ximalaya.ting.android.xmlog.XmLogger;

public class LogRecord {
    public long id;
    public String content;
    public boolean uploading;
    public XmLogger.Builder builder;

    public LogRecord (long id, String content) {
        this.id = id;
        this.content = content;
    }
}
