/*
 * Exposed to Java as the BloomPrompts class, these functions do nothing unless the device is a
 * Bloom device and a Bloom UUID is stored. queryBindVipState starts a VIP code-binding query
 * through a new BloomVipViewModel. The two prompt functions show a dialog only while the matching
 * pending flag in BloomHelper is set, and clear that flag first.
 */
@file:JvmName("BloomPrompts")

package com.ximalaya.ting.kid.huawei.support.bloom

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.huawei.support.bloom.ui.dialog.LoginReceiveVipDialog
import com.ximalaya.ting.kid.vipactivity.receive.VipReceiveSuccessDialog
import com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel.BloomVipViewModel

/**
 * 查询绑定VIP兑换码的状态
 *
 * */
fun queryBindVipState(activity: FragmentActivity?) {
    if (!BloomHelper.isBloomDevice()) {
        return
    }
    // A null activity is checked only after the device test.
    if (activity == null) return
    if (BloomPreferences.isBloomUuidEmpty()) {
        return
    }
    // The view model is built directly from the application, not obtained through a provider.
    val bloomVipViewModel = BloomVipViewModel(activity.application)
    bloomVipViewModel.queryBindVipCDKeyState(activity)

}

/**
 * 显示登录弹窗
 */
fun showLoginPrompt(baseActivity: BaseActivity, toLoginClickListener: View.OnClickListener) {
    if (!BloomHelper.isBloomDevice()) return
    if (!BloomHelper.isLoginPromptPending() || BloomPreferences.isBloomUuidEmpty()
    ) return

    // Clearing the flag before showing means one dialog for each time the flag is set, even if
    // showing fails.
    BloomHelper.setLoginPromptPending(false)
    //展示Dialog
    val loginReceiveVipDialog = LoginReceiveVipDialog().apply {
        setConfirmClickListener(toLoginClickListener)
    }
    baseActivity.showDialog(loginReceiveVipDialog, 1315)
}

/**
 * 显示VIP领取成功的弹窗
 */
fun showVipPrompt(
    baseActivity: BaseActivity
) {
    if (!BloomHelper.isBloomDevice()) {
        return
    }

    if (!BloomHelper.isVipPromptPending() || BloomPreferences.isBloomUuidEmpty()
    ) {
        return
    }
    // Same one-shot rule as the login prompt: the flag is consumed before the dialog is shown.
    BloomHelper.setVipPromptPending(false)
    baseActivity.showDialog(VipReceiveSuccessDialog(), 1314)

}
