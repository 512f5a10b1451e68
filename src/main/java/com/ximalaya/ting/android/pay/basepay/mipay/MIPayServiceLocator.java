/*
 * Gets the MIPayService by calling a class's static getInstance through reflection. Every failure
 * is thrown to the caller.
 */
package com.ximalaya.ting.android.pay.basepay.mipay;

import java.lang.reflect.Method;

public class MIPayServiceLocator {
    static public MIPayService getService() throws Exception {

        Method method = Class.forName("com.ximalaya.ting.android.pay.mipay.MIPayServiceImpl").getMethod("getInstance");
        return (MIPayService)method.invoke(null);
    }
}
