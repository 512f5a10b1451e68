/*
 * Empty marker type taken as the last argument of MIPayService.pay.
 */
package com.ximalaya.ting.android.pay.basepay.mipay;

public interface MIPayOrder {
}
