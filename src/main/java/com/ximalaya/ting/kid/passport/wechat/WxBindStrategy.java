/*
 * Starts a WeChat authorization for binding an account and turns its result into calls on the bind
 * callback. If WeChat is missing it reports a bind error at once. Otherwise it registers the app
 * id and builds a SendAuth request. It then adds a result callback, built with the request's
 * transaction value, to WxAuthCallbackManager, and sends the request last.
 */
package com.ximalaya.ting.kid.passport.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxAuthCallbackManager;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxBindAuthCallback;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;

import java.util.HashMap;
import java.util.Map;

public class WxBindStrategy extends AbBindStrategy {
    @Override
    public void getBindKey(final Activity activity, final IBindCallBack callBack) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity,
                ConstantsForLogin.WEIXIN_APP_ID, true);
        // No request is sent when WeChat is not installed; callBack may be null, so every report
        // on it is guarded.
        if (!api.isWXAppInstalled()){
            if (callBack != null) {
                callBack.onBindError(BindFailMsg
                        .createBindFailMsgByCode(8));
            }
            return;
        }
        api.registerApp(ConstantsForLogin.WEIXIN_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = ConstantsForLogin.WEIXIN_SCOPE;
        req.state = "ximalaya_ting";
        // The same transaction string is handed to the callback below; the login strategy uses a
        // different value for its own requests.
        req.transaction = "6";

        WxAuthCallbackManager.getInstance().addCallback(new WxBindAuthCallback(req.transaction) {
            @Override
            public void onResult(boolean success, String transaction, int code) {
                if (success) {
                    if (callBack != null) {
                        // On success the value delivered as transaction is passed on under the key
                        // code, together with the third-party id for login flag 4 turned into a
                        // string.
                        Map<String, String> bindParam = new HashMap<String, String>();
                        bindParam.put("code", transaction);
                        bindParam.put("thirdpartyId", ConstantsForLogin
                                .getThirdIdByLoginFlag(4) + "");
                        callBack.onBindInfoCallBack(bindParam);
                    }
                } else {
                    // Code -2 gets its own fail code, and every other failure code maps to one
                    // shared fail code.
                    if (code == -2) {
                        if (callBack != null) {
                            callBack.onBindError(BindFailMsg.createBindFailMsgByCode(
                                    5));
                        }
                    } else if (callBack != null) {
                        callBack.onBindError(BindFailMsg.createBindFailMsgByCode(
                                4));
                    }
                }

            }
        });

        // Sent only after the callback is registered, so a listener is already waiting when the
        // result comes back.
        api.sendReq(req);
    }
}
