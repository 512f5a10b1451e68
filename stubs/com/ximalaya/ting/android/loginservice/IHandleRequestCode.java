/* Stand-in for the in-house login service's handler of special server answers (already bound, must verify, ...). */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack;

import java.util.Map;

/* The callback and parser parameters of alreadyBinded are raw types, as the app's implementations declare them. */
@SuppressWarnings("rawtypes")
public interface IHandleRequestCode {

    void noSetPswd();

    void gotoVerficate(LoginInfoModelNew model);

    void alreadyBinded(LoginInfoModelNew model, IRequestData requestData, String url,
                       Map<String, String> specificParams, IDataCallBackUseLogin callBack,
                       IRequestCallBack successCallBack, String requestType);

    void resetPsw(LoginInfoModelNew model);

    void noBindPhone(LoginInfoModelNew model);

    void accountFroze(String message);
}
