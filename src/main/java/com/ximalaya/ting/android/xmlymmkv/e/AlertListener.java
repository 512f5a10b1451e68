/*
 * Store code calls these to check a string value or a file against the limits.
 */
package com.ximalaya.ting.android.xmlymmkv.e;

public interface AlertListener {
    void onStringTooLong(String store, String key, String value);

    void onFileTooLarge(String dirPath, String filename);
}
