/* Stand-in for the in-house route service's payment result. code 0 means paid; -1 failed, -2 pending, -3 payment app missing, -6 cancelled. */
package com.ximalaya.ting.android.routeservice.service.pay;

public class PayResult {

    /** Result code set by the pay actions. */
    public int code;

    /** Result code read by the recharge view; pay helpers set it together with code. */
    public int retCode;

    public String message;

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", retCode=" + retCode + ", message=" + message + "}";
    }
}
