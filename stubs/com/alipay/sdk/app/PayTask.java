/* Stand-in for the Alipay SDK's PayTask. No Alipay client or SDK is linked in, so pay() never pays: it answers
 * in the SDK's result format with resultStatus 4000 ("order payment failed"). */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String STATUS_FAILED = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Synchronous in the real SDK (call off the main thread); returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        Log.w("PayTask", "Alipay not available in " + activity.getClass().getSimpleName() + "; payment not made");
        return "resultStatus={" + STATUS_FAILED + "};memo={支付宝支付不可用};result={}";
    }
}
