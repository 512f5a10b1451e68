/*
 * Payment channel a payment is made through; one constant per channel.
 */
package com.ximalaya.ting.kid.domain.model.payment;

/**
 * 支付方式
 */
public enum PayMode {
    ALIPAY,
    WECHAT,
    HICOIN
}
