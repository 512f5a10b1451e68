/*
 * Runs a non-cancelable dialog that takes a phone number and an SMS code, then binds or verifies
 * that phone for the login info passed to setLoginInfo. Text watchers on both fields enable the
 * bind button only when both fields hold text. The get-code and bind buttons check the input and
 * then call BindPhoneViewModel. Login results from the view model start a 60-second resend
 * countdown and show toasts, and bind results pass straight to the observer given to
 * setLoginObserver. The caller should set the login info before the user taps a button; otherwise
 * both actions show an error and close the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jaltalor.platform.utils.ThrottledClickListener
import com.jaltalor.rxcore.Observable
import com.jaltalor.rxcore.Subscription
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.login.BindPhoneViewModel
import com.ximalaya.ting.kid.util.DialogUtil
import com.ximalaya.ting.kid.viewmodel.common.Resource
import com.miroria.pad.tingkid.R as AppR
import java.util.concurrent.TimeUnit

/**
 * 绑定手机号 dialog
 */
class BindPhoneDialog : BaseDialogFragment() {

    /**
     * Created in observeViewModel, which runs before refreshBindState so that the bind-or-verify
     * mode can be read from it.
     */
    private var viewModel: BindPhoneViewModel? = null
    private var loginInfo: LoginInfoModelNew? = null
    /**
     * Receives every value from the view model's bind results, passed on unchanged by
     * forwardLoginResult.
     */
    private var loginObserver: Observer<Resource<String>>? = null

    /**
     * Holds the running resend countdown; null until the first code request succeeds.
     */
    private var countdownSubscription: Subscription? = null
    /**
     * Last seconds value shown on the get-code button, written only by setCountdownText.
     */
    private var countdownSeconds = 60

    /**
     * These getters look the view up again on every read and go through view!!, so reading them
     * before onCreateView or after onDestroyView throws.
     */
    private val verifyCodeInputEt: EditText
        get() = view!!.findViewById(R.id.et_valid_code)

    private val btnBind: TextView
        get() = view!!.findViewById(R.id.btn_bind)

    private val phoneInputEt: EditText
        get() = view!!.findViewById(R.id.et_phone_number)

    /**
     * Required by submitBind and requestVerifyCode; when it is null, both show "数据异常请重试" and
     * dismiss the dialog.
     */
    fun setLoginInfo(loginInfo: LoginInfoModelNew) {
        this.loginInfo = loginInfo
    }

    fun setLoginObserver(loginObserver: Observer<Resource<String>>) {
        this.loginObserver = loginObserver
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout's own background is drawn.
        dialog?.also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.window?.setBackgroundDrawable(ColorDrawable(0))
        }
        return inflater.inflate(AppR.layout.dialog_bind_phone, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown with the view, because onCountdownTick writes through view!! and
        // would throw once the view is gone.
        countdownSubscription?.unsubscribe()
    }

    override fun onStart() {
        super.onStart()
        // Sizing happens after super.onStart(), once the dialog window exists.
        DialogUtil.setDialogSize(dialog, 390, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps no longer dismiss; the close icon, or a tap made while
        // loginInfo is missing, closes the dialog.
        isCancelable = false

        // Order matters: the view model must exist before refreshBindState reads it, and the
        // watchers must be attached before refreshBindState clears the fields, so that clearing
        // them resets the button and icons.
        observeViewModel()
        initListeners()
        refreshBindState()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        view!!.findViewById<ImageView>(R.id.iv_dialog_close)
            .setOnClickListener { handleCloseClick(it) }
        view!!.findViewById<TextView>(R.id.btn_get_code).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                handleGetCodeClick()
            }
        })

        view!!.findViewById<TextView>(R.id.btn_bind).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                handleBindClick()
            }
        })

        // Starts disabled because both fields start empty; the two watchers below recompute it on
        // every edit.
        btnBind.isEnabled = false
        view!!.findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                handleInputChanged() // 手机号输入变化
                val phone = view!!.findViewById<EditText>(
                    R.id.et_phone_number
                ).text.toString()
                if (!TextUtils.isEmpty(phone)) {
                    view!!.findViewById<ImageView>(R.id.icon_mobile)
                        .setImageResource(AppR.mipmap.jaltalor_login_icon_mob_h)
                } else {
                    view!!.findViewById<ImageView>(R.id.icon_mobile)
                        .setImageResource(AppR.mipmap.jaltalor_login_icon_mobl)
                }
            }
        })
        view!!.findViewById<EditText>(R.id.et_valid_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                handleInputChanged() // 验证码输入变化
                val code = view!!.findViewById<EditText>(
                    R.id.et_valid_code
                ).text.toString()
                if (!TextUtils.isEmpty(code)) {
                    view!!.findViewById<ImageView>(R.id.icon_code)
                        .setImageResource(AppR.mipmap.jaltalor_login_icon_yanzheng_h)
                } else {
                    view!!.findViewById<ImageView>(R.id.icon_code)
                        .setImageResource(AppR.mipmap.jaltalor_login_icon_yanzheng)
                }
            }
        })
        // Taps on the field's end icon clear the number; see handlePhoneClearTouch.
        view!!.findViewById<EditText>(R.id.et_phone_number).setOnTouchListener { v, event -> // 清除手机号
            handlePhoneClearTouch(v, event)
        }
    }

    private fun handleCloseClick(v: View) {
        dismiss()
    }

    /**
     * 获取验证码
     */
    private fun handleGetCodeClick() {
        requestVerifyCode()
    }

    /**
     * 验证码环节
     */
    private fun handleBindClick() {
        submitBind()
    }

    /**
     * 清除手机号
     */
    private fun handlePhoneClearTouch(v: View, event: MotionEvent): Boolean {
        val mPhoneET = view!!.findViewById<EditText>(R.id.et_phone_number)
        // Index 2 of compoundDrawables is the right-hand drawable; without one, touches pass
        // through untouched.
        val drawable = mPhoneET.compoundDrawables[2]
        drawable ?: return false

        if (event.action == MotionEvent.ACTION_UP) {
            // Counts as a tap on the icon only in the strip it occupies: with width 600,
            // paddingRight 20 and a 40-wide drawable, an ACTION_UP at x greater than 540 clears
            // the text.
            if (event.x > mPhoneET.width - mPhoneET.paddingRight - drawable.intrinsicWidth) {
                view!!.findViewById<EditText>(R.id.et_phone_number).setText("")
            }
        }
        // Returns false even after clearing, so the EditText still handles the touch (focus,
        // cursor).
        return false
    }

    // 输入发生变化，主要是设置操作按钮的状态
    private fun handleInputChanged() {
        updateBindButtonEnabled()
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(BindPhoneViewModel::class.java)

        viewModel?.getLoginResults()?.observe(
            this, Observer { this.handleLoginResult(it) }
        )

        viewModel?.getBindResults()?.observe(
            this, Observer { this.forwardLoginResult(it) }
        )
    }

    private fun handleLoginResult(loginResult: Resource<*>?) {
        loginResult ?: return
        // A successful code request starts the resend countdown, and its data is shown as a toast
        // message.
        if (loginResult.isSuccess) {
            startCountdown()
            ToastUtils.showShortToast(activity, loginResult.data as String)
        } else {
            // Verify and bind failures come here too; a running countdown keeps the button.
            if (countdownSubscription?.isUnsubscribed != false) {
                view?.findViewById<TextView>(R.id.btn_get_code)?.isEnabled = true
            }
            ToastUtils.showShortToast(activity, loginResult.error.message)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun forwardLoginResult(loginResult: Resource<*>?) {
        // Unchecked cast, because the caller's observer is typed for String payloads; a null value
        // is passed on as null.
        loginObserver?.onChanged(loginResult as Resource<String>?)
    }

    private fun startCountdown() {
        // Each tick hands its count to onCountdownTick, which also cancels this subscription when
        // the count reaches 60.
        countdownSubscription = Observable.interval(
            0, 1, TimeUnit.SECONDS
        ).subscribe { time -> onCountdownTick(time) }
    }

    private fun onCountdownTick(time: Long) {
        // Tick 0 shows "60s后重新获取", tick 59 shows "1s后重新获取", and tick 60 restores the button and
        // stops the countdown.
        if (time >= 60) {
            resetCodeButton(true)
            countdownSubscription?.unsubscribe()
        } else {
            setCountdownText(60 - time.toInt())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setCountdownText(seconds: Int) {
        countdownSeconds = seconds
        view!!.findViewById<TextView>(R.id.btn_get_code).text = "${countdownSeconds}s后重新获取"
    }

    private fun resetCodeButton(isEnable: Boolean) {
        // True restores the label, enables the button and sets the orange text; false shows the
        // last countdown value with grey text, disabled.
        if (isEnable) {
            // 设置按钮的字体 颜色
            view!!.findViewById<TextView>(R.id.btn_get_code).text = "获取验证码"
            view!!.findViewById<TextView>(R.id.btn_get_code).isEnabled = true
            view!!.findViewById<TextView>(R.id.btn_get_code).setTextColor(0xFFFE6031.toInt())
        } else {
            setCountdownText(countdownSeconds)
            view!!.findViewById<TextView>(R.id.btn_get_code).isEnabled = false
            view!!.findViewById<TextView>(R.id.btn_get_code).setTextColor(0xBBAAAAAA.toInt())
        }
    }

    // 重新刷新状态
    private fun refreshBindState() {
        viewModel?.let { vm ->
            val isBindPhone = vm.isBindRequired(loginInfo)
            view?.findViewById<TextView>(R.id.btn_bind)?.text =
                getString(if (isBindPhone) AppR.string.text_btn_bind else AppR.string.text_btn_verify)
            view?.findViewById<TextView>(R.id.tv_dialog_title)?.text =
                getString(if (isBindPhone) AppR.string.text_title_bind_phone else AppR.string.text_title_verify_phone)
            view?.findViewById<TextView>(R.id.btn_bind)?.setBackgroundResource(
                if (isBindPhone) AppR.drawable.jaltalor_login_btn_bind else AppR.drawable.jaltalor_login_btn_verify
            )
            view?.findViewById<TextView>(R.id.btn_bind)?.setTextColor(
                if (isBindPhone) Color.parseColor("#FFFFFF") else Color.parseColor("#5B3C37")
            )
        } ?: run {
            // With no view model, the dialog falls back to verify-mode texts and styling.
            view?.findViewById<TextView>(R.id.btn_bind)?.text = getString(AppR.string.text_btn_verify)
            view?.findViewById<TextView>(R.id.tv_dialog_title)?.text =
                getString(AppR.string.text_title_verify_phone)
            view?.findViewById<TextView>(R.id.btn_bind)?.setBackgroundResource(AppR.drawable.jaltalor_login_btn_verify)
            view?.findViewById<TextView>(R.id.btn_bind)?.setTextColor(Color.parseColor("#5B3C37"))
        }
        // Clearing both fields fires their watchers, which disable the bind button and switch both
        // icons back to their empty-state images.
        view?.findViewById<EditText>(R.id.et_valid_code)?.setText("")
        view?.findViewById<EditText>(R.id.et_phone_number)?.setText("")
    }

    /**
     * 手机号、验证码都不为空时才可点击绑定
     */
    private fun updateBindButtonEnabled() {
        // Enabled only when both fields hold text: code "1234" with phone "" gives false, and both
        // filled gives true.
        btnBind.isEnabled = if (!TextUtils.isEmpty(verifyCodeInputEt.text.toString())) {
            val phone = view!!.findViewById<EditText>(
                R.id.et_phone_number
            ).text.toString()
            !TextUtils.isEmpty(phone)
        } else {
            false
        }
    }

    /**
     * 绑定手机号码
     */
    private fun submitBind() {
        (if (loginInfo == null) {
            // Without loginInfo no request can be built, so the dialog reports an error and
            // closes.
            ToastUtils.showShortToast(activity, "数据异常请重试")
            this@BindPhoneDialog.dismiss()
            return
        } else {
            view!!.findViewById<EditText>(R.id.et_phone_number).text.toString()
        }).also { if (!validatePhone(it)) return }.also {
            // The phone number has passed validatePhone here, and an empty code stops the bind
            // with a focused field and a toast.
            verifyCodeInputEt.text.toString().apply {
                if (TextUtils.isEmpty(this)) {
                    verifyCodeInputEt.requestFocus()
                    ToastUtils.showShortToast(activity, "请输入验证码")
                    return
                }
                activity ?: return
                // Disabled before the request so repeated taps send nothing more while it is
                // pending.
                view!!.findViewById<TextView>(R.id.btn_bind).isEnabled = false
                // The activity guard above is what lets activity!! hold here; it passes phone,
                // code and login info to the view model.
                viewModel?.verifyPhoneCode(activity!!, it, this, loginInfo!!)
            }
        }
    }

    /**
     * 获取手机验证码
     */
    private fun requestVerifyCode() {
        (if (loginInfo == null) {
            ToastUtils.showShortToast(activity, "数据异常请重试")
            this@BindPhoneDialog.dismiss()
            return
        } else {
            view!!.findViewById<EditText>(R.id.et_phone_number).text.toString()
        }).also { if (!validatePhone(it)) return }.also {
            // Disabled before sending to block repeated requests. It is re-enabled when the send
            // fails, or by onCountdownTick when the tick reaches 60.
            view!!.findViewById<TextView>(R.id.btn_get_code).isEnabled = false
            // If the activity is gone, the method returns with the get-code button already
            // disabled, and no request is sent.
            activity ?: return
            viewModel?.sendVerifyCode(activity!!, it, loginInfo!!)
        }
    }

    /**
     * 验证手机号
     */
    private fun validatePhone(phone: String): Boolean {
        when {
            TextUtils.isEmpty(phone) -> {
                phoneInputEt.requestFocus()
                ToastUtils.showShortToast(activity, "请输入手机号")
                return false
            }
            // Only emptiness and a minimum length of 11 are checked: "1381234" (7 characters) is
            // rejected, while any string of 11 or more characters passes.
            phone.length < 11 -> {
                phoneInputEt.requestFocus()
                ToastUtils.showShortToast(activity, "请输入正确的手机号")
                return false
            }
            else ->
                return true
        }
    }
}
