/*
 * Checked exception type for configuration errors; it carries only a detail message.
 */
package com.zalrovo.exception;

/**
 * 设置异常。
 */
public class ConfigException extends Exception {
    private static final long serialVersionUID = 1164986L;

    public ConfigException(String detailMessage) {
        super(detailMessage);
    }
}
