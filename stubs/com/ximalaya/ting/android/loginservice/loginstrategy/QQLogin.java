/* Stand-in for the in-house login service's QQ login strategy. No QQ SDK is connected, so it reports failure. */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;

public class QQLogin extends AbLoginStrategy {

    @Override
    protected void getAuthCode(Activity activity) {
        loginFail(new LoginFailMsg(1, "QQ登录不可用"));
    }

    @Override
    public void release() {
    }
}
