/*
 * Creates a new AliPayAction for the given Activity. ThirdPayManager loads this class by name and
 * registers it under "Alipay".
 */
package com.ximalaya.ting.android.pay.alipay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.service.pay.IPayAction;
import com.ximalaya.ting.android.routeservice.service.pay.IPayActionFactory;

public class ReflectAliPayActionFactory implements IPayActionFactory<AliPayRequest> {
    @Override
    public IPayAction<AliPayRequest> createPayAction(Activity activity) {
        return new AliPayAction(activity);
    }
}
