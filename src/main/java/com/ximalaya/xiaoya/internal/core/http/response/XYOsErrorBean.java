package com.ximalaya.xiaoya.internal.core.http.response;

import androidx.annotation.Keep;

/**
 * Error body of a failed OS gateway call.
 */
@Keep
public class XYOsErrorBean {
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
