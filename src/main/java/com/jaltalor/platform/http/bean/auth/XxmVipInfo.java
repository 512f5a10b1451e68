/*
 * Holds a VIP info reply whose data is a raw string; code 200 means success.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * XxmVipInfo
 */

public class XxmVipInfo {
    private int code;
    private String msg;
    private String data;

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
