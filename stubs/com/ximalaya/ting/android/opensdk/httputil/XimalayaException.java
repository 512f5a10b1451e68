/* Stand-in for the in-house open SDK's checked request exception (thrown while preparing a request). */
package com.ximalaya.ting.android.opensdk.httputil;

public class XimalayaException extends Exception {

    private final int errorCode;

    public XimalayaException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
