/*
 * Stand-in for the in-house open SDK's native pay helper (Alipay / app pay from a pay-info string).
 * No payment provider is connected: every request is answered on the main thread with a failed
 * PayResult ("not paid", code and retCode -1).
 */
package com.ximalaya.ting.android.opensdk.jspay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;

public class PayActionHelper {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;

    public PayActionHelper(Activity activity) {
        this.activity = activity;
    }

    public void aliPay(String payInfo, PayService.PayResultListener listener) {
        reportNotPaid(listener, "alipay not available");
    }

    public void appPay(String payInfo, PayService.PayResultListener listener) {
        reportNotPaid(listener, "payment not available");
    }

    /** Drops the activity and any result not yet delivered. */
    public void onDestroy() {
        activity = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void reportNotPaid(final PayService.PayResultListener listener, String message) {
        if (listener == null) {
            return;
        }
        final PayResult result = new PayResult();
        result.code = -1;
        result.retCode = -1;
        result.message = message;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    listener.onPayResult(result);
                }
            }
        });
    }
}
