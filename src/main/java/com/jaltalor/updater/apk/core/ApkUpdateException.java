/*
 * Pairs an exception message with one of the CODE_ constants, which callers read through
 * getCode().
 */
package com.jaltalor.updater.apk.core;

/**
 * 升级过程中的异常，code 说明原因。
 */
public class ApkUpdateException extends Exception {
    public static final int CODE_APK_NOT_FOUND = 1;
    public static final int CODE_APK_PARSE_ERROR = 2;
    public static final int CODE_VERSION_TOO_LOW = 3;
    public static final int CODE_NO_INSTALL_PERMISSION = 4;

    /**
     * Holds whichever CODE_ value the thrower chose; the constructor does not check it against the
     * defined constants.
     */
    private final int code;

    public ApkUpdateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
