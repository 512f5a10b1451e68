/* Stand-in for the in-house login service's login result callback. */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;

public interface XMLoginCallBack {

    void onLoginBegin();

    void onLoginFailed(LoginFailMsg msg);

    void onXMLoginSuccess(LoginInfoModelNew model, XmLoginInfo loginInfo);
}
