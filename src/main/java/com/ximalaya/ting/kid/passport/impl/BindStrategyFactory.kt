/*
 * Maps a bind login type to a new strategy: 2 gives a QQBind and 4 a WxBindStrategy, and any other
 * type throws IllegalArgumentException.
 */
package com.ximalaya.ting.kid.passport.impl

import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy
import com.ximalaya.ting.android.loginservice.loginstrategy.QQBind
import com.ximalaya.ting.kid.passport.wechat.WxBindStrategy

internal class BindStrategyFactory {

    fun createStrategy(type: Int): AbBindStrategy {
        return when (type) {
            // QQ
            2 -> QQBind()
            // 微信
            4 -> WxBindStrategy()
            else -> throw IllegalArgumentException("unsupported type $type")
        }
    }
}
