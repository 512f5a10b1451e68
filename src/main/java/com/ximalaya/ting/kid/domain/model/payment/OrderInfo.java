/*
 * Pairs a PayMode with the payment string that goes with it; both fields are final.
 */
package com.ximalaya.ting.kid.domain.model.payment;

public class OrderInfo {
    public final PayMode payMode;
    public final String payInfo;

    public OrderInfo(PayMode payMode, String payInfo) {
        this.payMode = payMode;
        this.payInfo = payInfo;
    }
}
