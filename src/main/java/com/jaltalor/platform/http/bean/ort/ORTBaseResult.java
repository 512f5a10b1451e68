/*
 * Shared reply header for the ORT results; success depends on code alone, which must be 0.
 */
package com.jaltalor.platform.http.bean.ort;

/**
 * 接口返回的数据头部
 */

public class ORTBaseResult {
    private String message;
    private int ret;
    private int code;

    public String getMessage() {
        return message;
    }


    public boolean isSuccess() {
        return code == 0;
    }
}
