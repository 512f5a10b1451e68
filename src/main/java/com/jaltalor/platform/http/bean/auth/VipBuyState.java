/*
 * Holds a VIP purchase reply; isSuccess needs code 1 and a data block carrying the unified order
 * number.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * VipBuyState
 */

public class VipBuyState {
    private int code;
    private String msg;
    private Data data;

    public class Data {
        private String unifiedOrderNo;
    }

    public boolean isSuccess() {
        return code == 1 && data != null;
    }
}
