/*
 * Callback contract told when a resource is purchased or when the current account changes, which
 * may become null.
 */
package com.ximalaya.ting.kid.picturebook

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account

interface AuthorizationReceiver {
    fun onPurchaseRes(resId: ResId)

    fun onAccountChanged(account: Account?)
}
