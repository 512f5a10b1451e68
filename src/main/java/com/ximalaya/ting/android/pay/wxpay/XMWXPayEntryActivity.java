/*
 * Receives WeChat's reply to a payment. Each launch and each new intent goes to
 * IWXAPI.handleIntent, which calls back onResp. onResp turns the response into a PayResult code
 * and message and passes it to the listener WxPayAction registered with IThirdPayManager. It then
 * unregisters that listener and closes the activity. Requests from WeChat through onReq are
 * ignored.
 */
package com.ximalaya.ting.android.pay.wxpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.routeservice.RouteServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.IPayAction.PayResultListener;
import com.ximalaya.ting.android.routeservice.service.pay.IThirdPayManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;

public class XMWXPayEntryActivity extends FragmentActivity
        implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same app id as WxPayAction.
        api = WXAPIFactory.createWXAPI(this, WxPayConfig.appId);

        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest reply when this activity instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp instanceof PayResp) {
            String extData = ((PayResp) resp).extData;
        }

        int code ;
        String message;
        // 5 为微信支付回调类型
        if(resp.getType() == 5){
            // Mapping: 0 gives 0; -2 gives -6, the same cancel code the Alipay path uses; -5 gives
            // -5; -1, -3 and any other value give -1. For example, a cancelled payment ends as
            // code -6 with "微信支付已取消".
            switch (resp.errCode) {
                case 0:
                    message= "微信支付成功";
                    code = 0;
                    break;
                case -1:
                    message = "微信支付时遇到错误";
                    code = -1;
                    break;
                case -2:
                    message = "微信支付已取消";
                    code = -6;
                    break;
                case -3:
                    message = "微信支付请求发送失败";
                    code = -1;
                    break;
                case -5:
                    message = "微信支付未支持";
                    code = -5;
                    break;
                default:
                    message = "微信支付失败";
                    code = -1;
                    break;
            }
        }else{
            // Any response type other than 5 is reported as failure -1.
            message = "微信支付失败";
            code = -1;
        }

        //结果包装
        PayResult payResult = new PayResult();
        payResult.code = code;
        payResult.message = message;

        // The listener is called once and then unregistered, so a later reply cannot reach it. If
        // there is no manager or no registered listener, the result is dropped.
        IThirdPayManager payManager = RouteServiceManager.getInstance().getService(IThirdPayManager.class);
        if(payManager != null){
            PayResultListener callBack = payManager.getRegisterPayCallBack();
            if(callBack != null){
                callBack.onPayResult(payResult);
                payManager.unRegisterPayCallBack(callBack);
            }
        }
        // finish runs in every case, so the activity closes whether or not anyone received the
        // result.
        finish();
    }

}
