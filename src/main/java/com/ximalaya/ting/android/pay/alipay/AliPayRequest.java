package com.ximalaya.ting.android.pay.alipay;

/**
 * The signed Alipay order string that AliPayAction hands to the Alipay SDK.
 */
public class AliPayRequest {

    private String payInfo;

    public AliPayRequest(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
