/*
 * Holds the WeChat app id that WxPayAction and XMWXPayEntryActivity use to create IWXAPI.
 */
package com.ximalaya.ting.android.pay.wxpay;

public class WxPayConfig {
    /**
     *  微信支付平台参数配置类
     */
    public static String appId = "YOUR_WX_APP_ID";
}
