/*
 * Receives limit alerts, each with the stack trace where it was raised.
 */
package com.ximalaya.ting.android.xmlymmkv.f;

public interface LogRecordListener {
    void onStringTooLong(String store, String key, int length, String stack);

    void onFileTooLarge(String fileName, long fileSize, String stack);
}
