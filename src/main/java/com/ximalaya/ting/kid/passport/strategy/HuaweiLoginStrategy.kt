/*
 * A login strategy that skips outside authorization. getAuthCode reports success with the login
 * info given at construction, or reports failure with code 666 when that info is null.
 */
package com.ximalaya.ting.kid.passport.strategy

import android.app.Activity
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy

class HuaweiLoginStrategy(private val loginInfo: XmLoginInfo?) : AbLoginStrategy() {
    override fun getAuthCode(activity: Activity?) {

        loginInfo?.let {
            loginSuccess(it)
        } ?: run {
            loginFail(LoginFailMsg(666, "HuaweiLogin loginInfo is null"))
        }

    }

    /**
     * Nothing is held beyond the constructor argument, so release does nothing.
     */
    override fun release() {

    }

}
