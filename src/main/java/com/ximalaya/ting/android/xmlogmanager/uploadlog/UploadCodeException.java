/*
 * Unchecked exception that carries an integer error code alongside its message, read back through
 * getErrorCode.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

public class UploadCodeException extends UnsupportedOperationException {
    private int errorCode;

    public UploadCodeException(String msg, int errorCode) {
        super(msg);

        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
