/* Stand-in for the in-house route service's pay service; the app only uses its result listener type. */
package com.ximalaya.ting.android.routeservice.service.pay;

public interface PayService {

    interface PayResultListener {
        void onPayResult(PayResult result);
    }
}
