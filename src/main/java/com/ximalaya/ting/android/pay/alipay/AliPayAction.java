/*
 * Runs an Alipay payment for an AliPayRequest. pay checks the request and passes its pay info to
 * startPay. startPay calls the Alipay SDK's blocking pay on a pooled background thread. Back on
 * the main thread, it turns the returned status into a PayResult code and message for the
 * listener. Every payment builds its PayTask from the Activity given to the constructor.
 */
package com.ximalaya.ting.android.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ximalaya.ting.android.routeservice.service.pay.IPayAction;
import com.ximalaya.ting.android.routeservice.service.pay.IPayAction.PayResultListener;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;

public class AliPayAction implements IPayAction<AliPayRequest> {

    /**
     * Held for the whole life of this action and reused by every payment it starts.
     */
    private Activity activity;

    public AliPayAction(Activity activity) {
        this.activity = activity;
    }

    private void startPay(final String orderInfo,
                          final PayResultListener listener) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs in doInBackground.
        // THREAD_POOL_EXECUTOR lets it run in parallel rather than wait behind other AsyncTasks on
        // the default serial executor.
        new AsyncTask<String, Void, AliPayResult>() {
            @Override
            protected AliPayResult doInBackground(String...params) {
                //同步调用支付接口，获得支付结果
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(params[0], true);
                return new AliPayResult(result);
            }

            @Override
            protected void onPostExecute(AliPayResult result) {
                // A null result ends here, and the listener is never called.
                if (result == null) return;
                /*返回内容*/
                String orderinfo = result.getResult();
                /*返回结论*/
                int code;
                // 判定resultStatus 为9000 并且success为true则代表支付成功
                if ((!TextUtils.isEmpty(orderinfo) && orderinfo.contains("&success=\"true\"&")) && TextUtils.equals(result.getResultStatus(), "9000")) {
                    // Success needs both conditions: status "9000" and result text containing
                    // &success="true"&. A 9000 status without that marker falls through the later
                    // checks and ends as -1.
                    code = 0;
                } else if (TextUtils.equals(result.getResultStatus(), "8000")) {
                    // 判定resultStatus为8000
                    code = -2;
                } else if (TextUtils.equals(result.getResultStatus(), "6001")) {
                    // 判定resultStatus为6001，是用户中途取消支付操作
                    code = -6;
                }  else {
                    // 其他值就可以判定为支付失败
                    code = -1;
                }
                //结果包装
                PayResult payResult = new PayResult();
                // Resulting codes: 0 for success, -2 for status 8000, -6 for 6001 (cancel), -1 for
                // everything else. The message is the SDK memo in every case.
                payResult.code = code;
                payResult.message = result.getMemo();
                if (listener != null) {
                    listener.onPayResult(payResult);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,orderInfo);

    }


    @Override
    public void pay(AliPayRequest req, PayResultListener listener) {
        // With a null request the listener gets code -1 at once, on the calling thread, and no
        // payment starts.
        if (req == null || !(req instanceof AliPayRequest)) {
            if (listener != null) {
                PayResult payResult = new PayResult();
                payResult.code = -1;
                payResult.message = "支付宝支付IPayRequest必须是AliPayRequest";
                listener.onPayResult(payResult);
            }
            return;
        }
        // The pay info string becomes params[0], the order argument of PayTask.pay.
        startPay(req.getPayInfo(), listener);
    }
}
