package com.ximalaya.xiaoya.mobilesdk.core.bean;

/**
 * Error reported by a response parser as JSON, e.g. {"code":500,"msg":"..."}.
 */
public class ErrorBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
