/*
 * Read-only holder of the seven prepay fields of a WeChat payment. It has no setters, so the
 * getters return whatever was filled in from outside.
 */
package com.ximalaya.ting.android.pay.wxpay;

/**
 * The prepaid order fields WxPayAction copies into a WeChat PayReq.
 */
public class WxPayRequest {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so this field goes by packageValue.
     */
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
