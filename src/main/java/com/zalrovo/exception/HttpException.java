/*
 * Checked exception type for network errors; it carries only a detail message.
 */
package com.zalrovo.exception;

/**
 * 网络异常
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 11548468L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

}
