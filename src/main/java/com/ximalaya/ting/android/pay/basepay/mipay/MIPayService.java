/*
 * Payment service contract, returned by MIPayServiceLocator, with setCallback, pay and release.
 */
package com.ximalaya.ting.android.pay.basepay.mipay;

public interface MIPayService {
   public void release();
public void pay(String requestOption, int payType, String rmb, float goodCount, String currency, MIPayOrder paymentOrderID);
	public void setCallback(MIPayCallback paySDKCallback);
}
