package com.ximalaya.ting.android.xmlymmkv;

/**
 * Thrown when the MMKV wrapper is used before it is initialized.
 */
public class MMKVInitException extends RuntimeException {

    public MMKVInitException(String message) {
        super(message);
    }
}
