/*
 * Checked exception type for cache errors; it carries only a detail message.
 */
package com.zalrovo.exception;

/**
 * 缓存异常
 */
public class CacheException extends Exception {
    private static final long serialVersionUID = 115481468L;

    public CacheException(String detailMessage) {
        super(detailMessage);
    }

}
