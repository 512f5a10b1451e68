/*
 * Implements the login SDK's third-party strategy factory, building a new strategy for a login
 * type on each call; the XmLoginInfo given at construction is handed only to the Huawei strategy.
 */
package com.ximalaya.ting.kid.passport.impl

import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.IThirdLoginStrategyFactory
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy
import com.ximalaya.ting.android.loginservice.loginstrategy.QQLogin
import com.ximalaya.ting.kid.passport.strategy.HuaweiLoginStrategy
import com.ximalaya.ting.kid.passport.wechat.WxLoginStrategy

internal class LoginStrategyFactory(private val loginInfo: XmLoginInfo?) : IThirdLoginStrategyFactory {

    /**
     * Supported types are 2, 4 and 22; anything else throws IllegalArgumentException instead of
     * returning a value.
     */
    override fun getLoginStrategyByType(type: Int): AbLoginStrategy {
        return when (type) {
            // QQ
            2 -> QQLogin()
            // 微信
            4 -> WxLoginStrategy()
            // 华为
            22 -> HuaweiLoginStrategy(loginInfo)
            else -> throw IllegalArgumentException("unsupported type $type")
        }
    }
}
