/*
 * Default handling for the login service's request-code callbacks: each override logs the callback
 * name, and the already-bound and reset-password callbacks also pass a string resource to
 * showMessage. Subclasses supply showMessage to decide how the text reaches the user, and the
 * other arguments are ignored.
 */
package com.ximalaya.ting.kid.passport.impl;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.IHandleRequestCode;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.passport.R;

import java.util.Map;

public abstract class HandleRequestCodeAdapter implements IHandleRequestCode {

    /**
     * The request data, url, params, request type and both callbacks go unused, so the pending
     * request is neither retried nor answered here; only the message is shown.
     */
    @Override
    public void alreadyBinded(LoginInfoModelNew loginInfoModelNew, IRequestData iRequestData, String url, Map<String, String> map, IDataCallBackUseLogin iDataCallBackUseLogin, IRequestCallBack iRequestCallBack, String requestType) {
        Logger2.log("HandleRequestCodeAdapter", "alreadyBinded >> ");

        showMessage(R.string.t_login_alreadyBind);
    }

    @Override
    public void noSetPswd() {
        Logger2.log("HandleRequestCodeAdapter", "noSetPswd >> ");
    }

    @Override
    public void gotoVerficate(LoginInfoModelNew loginInfoModelNew) {
        Logger2.log("HandleRequestCodeAdapter", "gotoVerficate >> ");
    }

    @Override
    public void resetPsw(LoginInfoModelNew loginInfoModelNew) {
        Logger2.log("HandleRequestCodeAdapter", "resetPsw >> ");

        showMessage(R.string.t_login_need_reset_pwd);
    }

    @Override
    public void noBindPhone(LoginInfoModelNew loginInfoModelNew) {
        Logger2.log("HandleRequestCodeAdapter", "noBindPhone >> ");
    }

    @Override
    public void accountFroze(String message) {
        Logger2.log("HandleRequestCodeAdapter", "accountFroze >> ");
    }

    /**
     * Receives a string resource id rather than text, and the subclass resolves and displays it.
     */
    public abstract void showMessage(int resId);
}
