/*
 * Runs WeChat login as an AbLoginStrategy. getAuthCode checks that WeChat is installed, sends a
 * SendAuth request and waits for the result through a callback registered with
 * WxAuthCallbackManager. A successful result becomes an XmLoginInfo whose auth info carries the
 * returned value as back code and goes to loginSuccess, and failures go to loginFail. The callback
 * is kept in a field so release can unregister it; each getAuthCode call replaces that field.
 */
package com.ximalaya.ting.kid.passport.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxAuthCallbackManager;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxLoginAuthCallback;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;

public class WxLoginStrategy extends AbLoginStrategy {

    private WxLoginAuthCallback listener;

    @Override
    protected void getAuthCode(final Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ConstantsForLogin.WEIXIN_APP_ID, true);
        // Starts as true so that if the install check throws, login still goes ahead and the
        // request is sent.
        boolean hasInstalled = true;
        try {
            hasInstalled = api.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasInstalled) {
            // Fail code 1 with an install prompt; no request is sent and no callback is registered
            // in this case.
            LoginFailMsg msg = new LoginFailMsg(1, "请安装微信");
            loginFail(msg);
            return;
        }
        api.registerApp(ConstantsForLogin.WEIXIN_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = ConstantsForLogin.WEIXIN_SCOPE;
        req.state = "ximalaya_ting";
        req.transaction = "5";

        // Stored in the field so release can remove exactly this instance; it is built with the
        // request's transaction value.
        listener = new WxLoginAuthCallback(req.transaction) {
            @Override
            public void onResult(boolean success, String transaction, int code) {
                if (success) {
                    XmLoginInfo mLoginInfo = new XmLoginInfo();
                    mLoginInfo.authInfo = new XmLoginInfo.AuthInfo();
                    // The value delivered as transaction becomes the back code that the base
                    // strategy receives through loginSuccess.
                    mLoginInfo.authInfo.setBackCode(transaction);
                    WxLoginStrategy.this.loginSuccess(mLoginInfo);
                } else {
                    // This default message is kept if building a specific one throws; -2 yields
                    // the cancel text and any other code the generic failure text, both with code
                    // 666.
                    LoginFailMsg msg = new LoginFailMsg();
                    try {
                        if (code == -2) {
                            msg = new LoginFailMsg(666, "登录取消！");
                        } else {
                            msg = new LoginFailMsg(666, "登录微信失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WxLoginStrategy.this.loginFail(msg);
                }

            }
        };
        WxAuthCallbackManager.getInstance().addCallback(listener);

        api.sendReq(req);
    }

    @Override
    public void release() {
        // Removes the callback from the most recent getAuthCode so the manager no longer holds it
        // once the strategy is done.
        WxAuthCallbackManager.getInstance().removeCallback(listener);
    }
}
