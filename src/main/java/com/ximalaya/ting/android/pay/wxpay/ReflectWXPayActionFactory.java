/*
 * Creates a new WxPayAction for the given Activity. ThirdPayManager loads this class by name and
 * registers it under "WxPay".
 */
package com.ximalaya.ting.android.pay.wxpay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.service.pay.IPayAction;
import com.ximalaya.ting.android.routeservice.service.pay.IPayActionFactory;

public class ReflectWXPayActionFactory implements IPayActionFactory<WxPayRequest>{
    @Override
    public IPayAction<WxPayRequest> createPayAction(Activity activity) {
        return new WxPayAction(activity);
    }
}
