/*
 * Mutable VIP activity settings whose nullable strings default to non-null values; @Keep protects
 * the class from code shrinking.
 */
package com.ximalaya.ting.kid.vipactivity

import androidx.annotation.Keep

@Keep
data class VipActivityConfig(
    var activityCode: String? = "",
    var vipType: String? = "月卡",
    var vipPrice: String? = "0",
    var vipDescribe: String? = "",
    var activityWindowBgUrl: String? = "",
    var isVipReceive: Boolean = false,//是否领取了vip
    var isInstallActivity: Boolean = false,
    var isNeedShowReceiveDialog: Boolean = false,
)
