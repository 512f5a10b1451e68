/*
 * Reads payment settings from FallbackValues, each with a built-in default.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.service.config.FallbackValues;

public class PayModeUtils {


    public static PayMode getDefaultPayMode() {
        // The match is case-insensitive. "wechat" and "hicoin" map to their modes, and any other
        // value, including the "alipay" default, gives ALIPAY.
        String value = FallbackValues.getStringOrDefault("default_pay_mode", "alipay");
        if(value.equalsIgnoreCase("wechat")){
            return PayMode.WECHAT;
        }else if(value.equalsIgnoreCase("hicoin")){
            return PayMode.HICOIN;
        }
        return PayMode.ALIPAY;
    }

    /**
     * 判断是否启用wepay
     * @return true为启用，false为不启用
     */
    public static boolean enableWePay() {
        return FallbackValues.getBooleanOrDefault("is_wepay_enabled", true);
    }

}
