/*
 * Shows the signed-in account's phone number and which third-party logins are bound, lets the user
 * bind or unbind them, and opens the password and logout screens. onViewCreated wires the clicks,
 * draws the views once through updateBindingViews and then registers accountListener so later
 * account changes redraw them. A toggle click goes through startBind, which stores
 * pendingThirdPartyType and either starts a bind with a loading dialog or opens the unbind popup,
 * whose confirm runs performUnbind. The bind and unbind callbacks post back to the UI, close the
 * loading dialog, toast the result and, on error, redraw so the toggles match the account again.
 */
package com.ximalaya.ting.kid.fragment.childinfo

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.IHandleRequestCode
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.passport.impl.HandleRequestCodeAdapter
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.popup.UnbindThirdPartyPopupWindow
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_account_settings.*
import java.lang.ref.WeakReference

/**
 * Shown in tvPhone when the account's mPhone is null.
 */
private const val PHONE_UNKNOWN = "未知"

/**
 * Type codes passed to passportService for bind and unbind; weibo is matched against bindStatus by
 * this code directly, QQ only through getKidThirdId, and WEIXIN through either.
 */
private const val BIND_ID_WEIBO = 1
private const val BIND_ID_QQ = 2
private const val BIND_ID_WEIXIN = 4

class AccountSettingsFragment : SlideTitleFragment() {
    private var unbindPopupWindow: UnbindThirdPartyPopupWindow? = null
    private var basicInfo: Account.BasicInfo? = null
    /**
     * Set by startBind before the popup opens and read by performUnbind, so a confirm always acts
     * on the last toggle clicked; 0 until a toggle is clicked.
     */
    private var pendingThirdPartyType = 0
    /**
     * True from the unbind confirm until the next popup opens; while true, dismissing the popup
     * leaves the views alone and the unbind result decides, while a dismiss without confirming
     * redraws so the toggle returns to its bound state.
     */
    private var unbinding = false

    /**
     * Account changes can arrive off the UI thread, so both events post the redraw instead of
     * touching views directly.
     */
    private val accountListener: AccountChangeListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            postTask { updateBindingViews() }
        }

        override fun onAccountStateChanged() {
            postTask { updateBindingViews() }
        }
    }

    private val bindCallback: IDataCallBackUseLogin<BaseResponse> = object : IDataCallBackUseLogin<BaseResponse> {

        // Success only closes the dialog and toasts; the views are not redrawn here.
        override fun onSuccess(baseResponse: BaseResponse?) {
            Logger2.log(logTag, "mBind3rdCallback onSuccess >>>>")
            baseResponse?.let {
                Logger2.log(logTag, "ret=" + baseResponse.ret + ", msg=" + baseResponse.msg)
            }

            postTask {
                dismissLoadingDialog()
                showToastFromRes(R.string.t_bind_success)
            }
        }

        override fun onError(code: Int, message: String) {
            Logger2.log(logTag, "mBind3rdCallback onError >>>> code=" + code + ", message=" + message)

            postTask {
                dismissLoadingDialog()
                // A non-empty server message is shown as is, otherwise the generic bind-failure
                // text; the redraw then resets the toggle to what the account really holds.
                if (TextUtils.isEmpty(message)) {
                    showToastFromRes(R.string.t_bind_failure)
                } else {
                    showToast2(message)
                }
                updateBindingViews()
            }
        }
    }

    /**
     * Same handling as bindCallback, with the unbind texts.
     */
    private val unbindCallback: IDataCallBackUseLogin<BaseResponse> = object : IDataCallBackUseLogin<BaseResponse> {

        override fun onSuccess(baseResponse: BaseResponse?) {
            Logger2.log(logTag, "mUnbind3rdCallback onSuccess >>>>")
            baseResponse?.let {
                Logger2.log(logTag, "ret=" + baseResponse.ret + ", msg=" + baseResponse.msg)
            }

            postTask {
                dismissLoadingDialog()
                showToastFromRes(R.string.t_unbind_success)
            }
        }

        override fun onError(code: Int, message: String) {
            Logger2.log(logTag, "mUnbind3rdCallback onError >>>> code=" + code + ", message=" + message)

            postTask {
                dismissLoadingDialog()
                if (TextUtils.isEmpty(message)) {
                    showToastFromRes(R.string.t_unbind_failure)
                } else {
                    showToast2(message)
                }
                updateBindingViews()
            }
        }
    }
    private val clickListener: View.OnClickListener = View.OnClickListener {
        onItemClick(it)
    }

    /**
     * Installed in onResumeView through a WeakReference and cleared in onPauseView; this field
     * keeps the handler reachable for as long as the fragment lives, and it toasts the given
     * message and closes the loading dialog.
     */
    private val retCodeHandler: IHandleRequestCode = object : HandleRequestCodeAdapter() {

        override fun showMessage(messageResId: Int) {
            postTask {
                showToastFromRes(messageResId)
                dismissLoadingDialog()
            }
        }
    }

    private val unbindClickListener: UnbindThirdPartyPopupWindow.OnUnbindClickListener =
        UnbindThirdPartyPopupWindow.OnUnbindClickListener {
            performUnbind()
        }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_account_settings
    }

    override fun getTitleRes(): Int {
        return R.string.lbl_account_settings
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    /**
     * Re-reads basicInfo from the current account on each call; findThirdPartyInfo and isBound
     * work on this cached copy, so they are current only after a redraw. With no account the page
     * closes at once.
     */
    private fun updateBindingViews() {
        basicInfo = accountService.currentAccount?.basicInfo
        if (basicInfo == null) {
            popBackNow()
            return
        }
        var phone = basicInfo?.mPhone
        phone = phone ?: PHONE_UNKNOWN
        tvPhone.text = phone
        clWechat.visibility = View.GONE

        val unbindStatus = getString(R.string.lbl_unbind)
        // WeChat counts as bound if an entry matches either the id from getKidThirdId or the raw
        // WEIXIN code, tried in that order, the same rule isBound uses.
        val wxInfo = findThirdPartyInfo(passportService.getKidThirdId(BIND_ID_WEIXIN))
            ?: findThirdPartyInfo(BIND_ID_WEIXIN)
        wxInfo?.let {
            tvWechatBindInfo.text = it.thirdpartyNickname
            tglWechat.isChecked = true
        } ?: kotlin.run {
            tvWechatBindInfo.text = unbindStatus
            tglWechat.isChecked = false
        }
        // QQ is matched only through getKidThirdId, and weibo below only by its raw code.
        val qqInfo = findThirdPartyInfo(passportService.getKidThirdId(BIND_ID_QQ))
        qqInfo?.let {
            tvQQBindInfo.text = it.thirdpartyNickname
            tglQQ.isChecked = true
        } ?: kotlin.run {
            tvQQBindInfo.text = unbindStatus
            tglQQ.isChecked = false
        }
        val weiboInfo = findThirdPartyInfo(BIND_ID_WEIBO)
        weiboInfo?.let {
            tvWeiboBindInfo.text = it.thirdpartyNickname
            tglWeibo.isChecked = true
        } ?: kotlin.run {
            tvWeiboBindInfo.text = unbindStatus
            tglWeibo.isChecked = false
        }
    }

    /**
     * Any type other than QQ or WEIXIN gets the weibo label.
     */
    private fun getBindingLabel(thirdPartyType: Int): String {
        return getString(
            when (thirdPartyType) {
                BIND_ID_QQ -> R.string.lbl_qq
                BIND_ID_WEIXIN -> R.string.lbl_wechat
                else -> R.string.lbl_weibo
            }
        )
    }

    /**
     * Returns the first bindStatus entry with that id, or null when basicInfo or bindStatus is
     * null or nothing matches.
     */
    private fun findThirdPartyInfo(thirdPartyType: Int): Account.ThirdPartyUserInfo? {
        return basicInfo?.bindStatus?.find { thirdPartyType == it.thirdpartyId }
    }

    /**
     * Uses the same lookups as updateBindingViews, so choosing unbind over bind matches what the
     * toggle shows.
     */
    private fun isBound(thirdPartyType: Int): Boolean {
        return when(thirdPartyType){
            BIND_ID_WEIXIN->{
                findThirdPartyInfo(passportService.getKidThirdId(BIND_ID_WEIXIN))!=null
                        || findThirdPartyInfo(BIND_ID_WEIXIN)!=null
            }
            BIND_ID_WEIBO->findThirdPartyInfo(BIND_ID_WEIBO)!=null
            else->{
                findThirdPartyInfo(passportService.getKidThirdId(thirdPartyType))!=null
            }
        }
    }

    /**
     * The flag is set before the request so that a dismiss of the popup during or after it does
     * not redraw over the loading state.
     */
    private fun performUnbind() {
        unbinding = true
        showLoadingDialog()
        passportService.unbind3rd(pendingThirdPartyType, unbindCallback)
    }

    private fun onItemClick(v: View) {
        when (v.id) {
            R.id.llSetPassword -> {
                sendClickEvent(Event.Item().setItem("change-phone-number"))
                // A true setPwd opens the reset form; false or null opens the set form.
                val intent = Intent(activity,
                    if (accountService.currentAccount.basicInfo.setPwd == true) {
                        ResetPasswordFragment::class.java
                    } else {
                        SetPasswordFragment::class.java
                    }
                )
                startFragment(intent)
            }
            R.id.llLogout -> Navigator.openWebUrl(activity, accountService.accountLogoutUrl)
            R.id.tglWeibo -> {
                sendClickEvent(Event.Item().setItem("weibo"))
                startBind(BIND_ID_WEIBO)
            }
            R.id.tglQQ -> {
                sendClickEvent(Event.Item().setItem("qq"))
                startBind(BIND_ID_QQ)
            }
            R.id.tglWechat -> {
                sendClickEvent(Event.Item().setItem("weixin"))
                startBind(BIND_ID_WEIXIN)
            }
            else -> return
        }
    }

    /**
     * The popup is built once and reused; its listeners are attached only when it is created.
     */
    private fun showUnbindPopup(thirdPartyType: Int) {
        unbinding = false
        val popup = unbindPopupWindow ?: UnbindThirdPartyPopupWindow(activity)
            .also {
                unbindPopupWindow = it
                it.setUnbindClickListener(unbindClickListener)
                it.setOnDismissListener { onPopupDismissed() }
            }
        popup.setAccountName(getBindingLabel(thirdPartyType))
        popup.showAtBottom()
    }

    private fun onPopupDismissed() {
        if (!unbinding) updateBindingViews()
    }

    /**
     * A bound type goes to the confirm popup; an unbound one starts the bind flow at once.
     */
    private fun startBind(thirdPartyType: Int) {
        pendingThirdPartyType = thirdPartyType
        if (isBound(thirdPartyType)) {
            showUnbindPopup(thirdPartyType)
        } else {
            showLoadingDialog()
            passportService.bind3rdParty(activity, thirdPartyType, bindCallback)
        }
    }

    override fun getCurPage2(): Event.Page {
        return Event.Page().setPage("me-setting-account")
    }

    override fun onDestroy() {
        super.onDestroy()
        accountService.unregisterAccountListener(accountListener)
    }

    override fun onDestroyView() {
        // The popup is destroyed before super tears the view down.
        unbindPopupWindow?.destroy()
        super.onDestroyView()
    }

    override fun onPauseView() {
        super.onPauseView()
        passportService.setSpecialRetCodeHandler(null)
    }

    override fun onResumeView() {
        super.onResumeView()
        passportService.setSpecialRetCodeHandler(WeakReference<IHandleRequestCode>(retCodeHandler))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tglWechat.setOnClickListener(clickListener)
        tglQQ.setOnClickListener(clickListener)
        tglWeibo.setOnClickListener(clickListener)
        llSetPassword.setOnClickListener(clickListener)
        llLogout.setOnClickListener(clickListener)
        // The first draw runs before the listener is registered, so an account change cannot
        // redraw views that have not been filled yet.
        updateBindingViews()
        accountService.registerAccountListener(accountListener)
    }
}
