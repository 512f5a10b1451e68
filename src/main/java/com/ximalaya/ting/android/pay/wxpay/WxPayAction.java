/*
 * Starts WeChat payments and WeChat business web views through the WeChat open SDK. Both entry
 * points first check that the WeChat app is installed and report code -3 if not. pay stores the
 * listener in the shared IThirdPayManager and sends a PayReq; the result comes back later through
 * XMWXPayEntryActivity, which reads that listener. openBusinessWebview instead tags its request
 * with a transaction string and registers a WxResultCallback with WxResultDispatcher, which
 * reports the result and then removes itself.
 */
package com.ximalaya.ting.android.pay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxResultCallback;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxResultDispatcher;
import com.ximalaya.ting.android.routeservice.RouteServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.IPayAction;
import com.ximalaya.ting.android.routeservice.service.pay.IPayAction.PayResultListener;
import com.ximalaya.ting.android.routeservice.service.pay.IThirdPayManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;

public class WxPayAction implements IPayAction<WxPayRequest> {

    /**
     * Created in the constructor with WxPayConfig.appId and used by both entry points.
     */
    public IWXAPI api;

    public WxPayAction(Activity activity){
        api = WXAPIFactory.createWXAPI(activity, WxPayConfig.appId,false);
    }

    /**
     * Copies the request's order fields one for one into a PayReq. sendReq only passes it to
     * WeChat; the outcome reaches the listener that pay registered.
     */
    private void sendPayReq(WxPayRequest data) {
        PayReq req = new PayReq();
        req.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.packageValue = data.getPackageValue();
        req.sign = data.getSign();
        api.sendReq(req);
    }


    public void openBusinessWebview(WXOpenBusinessWebview.Req req, PayResultListener listener){
        // If WeChat is missing, the listener gets code -3 with an empty message at once, and
        // nothing is sent.
        if(!api.isWXAppInstalled()){
            PayResult payResult = new PayResult();
            payResult.code = -3;
            payResult.message = "";
            listener.onPayResult(payResult);
            return;
        }

        // The same string is set on the request and passed to the WxResultCallback below.
        final String transaction = "7";
        req.transaction = transaction;
        if (req == null || !(req instanceof WXOpenBusinessWebview.Req)) {
            if (listener != null) {
                PayResult payResult = new PayResult();
                payResult.code = -1;
                payResult.message = "微信支付IPayRequest必须是WxPayRequest";
                listener.onPayResult(payResult);
            }
            return;
        }
        // The callback removes itself after its first result, so each request reports once.
        // errCode and msg pass through unchanged as code and message.
        WxResultDispatcher.getInstance().addCallback(new WxResultCallback(transaction) {
            @Override
            public void onResult(boolean success, String msg, int errCode) {
                PayResult payResult = new PayResult();
                payResult.code = errCode;
                payResult.message = msg;
                listener.onPayResult(payResult);
                WxResultDispatcher.getInstance().removeCallback(this);
            }
        });
        api.sendReq(req);
    }


    @Override
    public void pay(WxPayRequest req, PayResultListener listener) {
        // If WeChat is missing, the listener gets code -3 with an empty message at once, and no
        // PayReq is sent.
        if(!api.isWXAppInstalled()){
            PayResult payResult = new PayResult();
            payResult.code = -3;
            payResult.message = "";
            listener.onPayResult(payResult);
            return;
        }

        if(req == null || !(req instanceof WxPayRequest)){
            if (listener != null) {
                PayResult payResult = new PayResult();
                payResult.code = -1;
                payResult.message = "微信支付IPayRequest必须是WxPayRequest";
                listener.onPayResult(payResult);
            }
            return;
        }

        // This listener takes the manager's single slot and replaces any earlier one. If the
        // manager service is absent, the request is still sent but no listener will hear the
        // result.
        IThirdPayManager payManager = RouteServiceManager.getInstance().getService(IThirdPayManager.class);
        if(payManager != null){
            payManager.registerPayCallBack(listener);
        }

        sendPayReq(req);
    }
}
