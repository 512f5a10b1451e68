/*
 * Empty marker type taken by MIPayService.setCallback.
 */
package com.ximalaya.ting.android.pay.basepay.mipay;

public interface MIPayCallback {
}
