/*
 * Callbacks for reporting an error, a count or a duration, each tagged with a field and text.
 */
package com.ximalaya.ting.android.xmlymmkv.f;

public interface MetricsReporter {

    void onErrorReported(int xmlyCrashCode, long errorCode, String field, String desc);

    void onCountReported(int count, long durationMs, String field, String val);

    void onDurationReported(int flags, long durationMs, String field, String val);
}
