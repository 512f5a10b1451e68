/*
 * Decorates an XMLoginCallBack so that each event is logged under one tag and then forwarded to
 * the wrapped callback. Begin and failure events go on at once. On success, the passport service
 * first updates its account from the login model, and the wrapped success callback runs only from
 * that update's completion block, so callers see success after the account step has finished.
 */
package com.ximalaya.ting.kid.passport.callback

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.XMLoginCallBack
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl

internal class XmLoginCallbackWrapper(
        private val passportService: PassportServiceImpl,
        private val callback: XMLoginCallBack
) : XMLoginCallBack {

    override fun onLoginBegin() {
        Logger2.log(TAG, "loginWithPhone XMLoginCallBack onLoginBegin >>>")
        callback.onLoginBegin()
    }

    override fun onLoginFailed(msg: LoginFailMsg?) {
        Logger2.log(TAG, "loginWithPhone XMLoginCallBack onLoginFailed >>>")
        callback.onLoginFailed(msg)
    }

    override fun onXMLoginSuccess(model: LoginInfoModelNew?, loginInfo: XmLoginInfo?) {
        // The safe call lets a null model log ret as null instead of throwing.
        Logger2.log(TAG, "loginWithPhone XMLoginCallBack onXMLoginSuccess ret=${model?.ret} >>>")
        passportService.updateAccountFromLogin(model) {
            callback.onXMLoginSuccess(model, loginInfo)
        }
    }

    companion object {
        private const val TAG = "XMLoginCallbackWrapper"
    }

}
