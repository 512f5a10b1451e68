/* Stand-in for the in-house login service's QQ bind strategy. No QQ SDK is connected, so it reports an authorisation failure. */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;

public class QQBind extends AbBindStrategy {

    @Override
    public void getBindKey(Activity activity, IBindCallBack callBack) {
        if (callBack != null) {
            callBack.onBindError(BindFailMsg.createBindFailMsgByCode(BindFailMsg.CODE_AUTH_FAILED));
        }
    }
}
