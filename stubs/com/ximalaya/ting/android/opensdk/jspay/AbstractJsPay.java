/*
 * Stand-in for the in-house open SDK's JS pay bridge (added to a web view as "jspay").
 * No payment provider is connected: every pay or auto-renew request is answered "not paid"
 * (failure) to the page. Results are sent to the page as a DOM event "jspay" on window,
 * with detail {action, ret, msg}; ret 0 = success, 1 = cancelled, -1 = failed.
 */
package com.ximalaya.ting.android.opensdk.jspay;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJsPay {

    private static final String ACTION_APP_PAY = "appPay";
    private static final String ACTION_AUTO_RENEW = "autoRenew";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IWebFragment lastFragment;

    public void appPay(String productId, String payMode, IWebFragment fragment) {
        lastFragment = fragment;
        notifyPage(fragment, ACTION_APP_PAY, -1, "payment not available");
    }

    public void autoRenew(String productId, String payMode, IWebFragment fragment) {
        lastFragment = fragment;
        notifyPage(fragment, ACTION_AUTO_RENEW, -1, "payment not available");
    }

    public void notifyAutoRenewSuccess() {
        notifyPage(lastFragment, ACTION_AUTO_RENEW, 0, "");
    }

    public void notifyAutoRenewCancel() {
        notifyPage(lastFragment, ACTION_AUTO_RENEW, 1, "cancelled");
    }

    public void notifyAutoRenewFailure() {
        notifyPage(lastFragment, ACTION_AUTO_RENEW, -1, "failed");
    }

    private void notifyPage(final IWebFragment fragment, String action, int ret, String msg) {
        if (fragment == null) {
            return;
        }
        final String detail;
        try {
            detail = new JSONObject().put("action", action).put("ret", ret).put("msg", msg).toString();
        } catch (JSONException e) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.canUpdateUi()) {
                    return;
                }
                WebView webView = fragment.getWebView();
                if (webView != null) {
                    webView.loadUrl("javascript:window.dispatchEvent(new CustomEvent('jspay',{detail:" + detail + "}))");
                }
            }
        });
    }
}
