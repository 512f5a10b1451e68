/* Stand-in for the in-house route service's single payment channel (e.g. WeChat, Alipay). */
package com.ximalaya.ting.android.routeservice.service.pay;

public interface IPayAction<T> {

    void pay(T request, PayResultListener listener);

    interface PayResultListener {
        void onPayResult(PayResult result);
    }
}
