/*
 * Checked exception type for parameter errors; it carries only a detail message.
 */
package com.zalrovo.exception;

/**
 * 参数异常。
 */
public class ParamException extends Exception {
    private static final long serialVersionUID = 1149646L;

    public ParamException(String detailMessage) {
        super(detailMessage);
    }

}
