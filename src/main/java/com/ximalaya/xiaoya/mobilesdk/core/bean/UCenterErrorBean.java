package com.ximalaya.xiaoya.mobilesdk.core.bean;

/**
 * Error body of a failed user-center call, e.g. {"error_code":500401,"error":"..."}.
 */
public class UCenterErrorBean {
    private int error_code;
    private String error;

    public int getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }
}
