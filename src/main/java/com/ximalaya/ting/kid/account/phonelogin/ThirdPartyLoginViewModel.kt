/*
 * Runs a third-party login through the passport service and then finishes it with a phone/token
 * login, reporting the outcome through two LiveData streams. loginWithThirdParty first registers
 * this object, weakly held, as the passport's special return-code handler and then starts the SDK
 * login. A failure posts an error message to loginMessage and removes the handler again. A success
 * with a non-empty token is handed to PhoneLoginViewModel, whose callbacks post to loginMessage.
 * The handler callbacks gotoVerficate and noBindPhone post the login model to loginResult.
 */
package com.ximalaya.ting.kid.account.phonelogin

import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.IHandleRequestCode
import com.ximalaya.ting.android.loginservice.XMLoginCallBack
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin
import com.ximalaya.ting.android.loginservice.base.IRequestData
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack
import com.ximalaya.ting.kid.fragment.account.scanqrcode.PhoneLoginViewModel
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel
import com.ximalaya.ting.kid.viewmodel.common.Resource
import java.lang.ref.WeakReference

class ThirdPartyLoginViewModel : BaseViewModel(),IHandleRequestCode{
    /**
     * Carries user-facing text: any failure message, or a fixed success message once the token
     * login completes.
     */
    private val loginMessage = MutableLiveData<Resource<String>>()
    fun getLoginMessage(): LiveData<Resource<String>> = this.loginMessage
    /**
     * Set only from the return-code handler callbacks. It carries the login model so an observer
     * can route to verification or phone binding.
     */
    private val loginResult = MutableLiveData<Resource<LoginInfoModelNew>>()
    fun getLoginResult(): LiveData<Resource<LoginInfoModelNew>> = this.loginResult
    /**
     * Performs the final login step. It is created with a null argument and kept for the view
     * model's lifetime.
     */
    private val phoneLoginViewModel = PhoneLoginViewModel(null)

    private fun unregisterRetCodeHandler() {
        //unregister the ret code handler
        val passPortManager = PassportServiceImpl.getInstance()
        passPortManager?.setSpecialRetCodeHandler(null)
    }
    /**
     * A null result posts nothing. The numeric uid is converted to a string before the model's
     * mobile and token are passed on.
     */
    private fun loginWithToken(result: LoginInfoModelNew?) {
        result?.let {
            phoneLoginViewModel.loginWithPhone(it.mobile,it.uid.toString(),it.token,object : PhoneLoginViewModel.UserNavigator{
                override fun onFailed(message: String) {
                    loginMessage.postValue(Resource.error(message))
                }

                override fun onSuccess() {
                    loginMessage.postValue(Resource.success("登录成功"))
                }
            })
        }
    }

    fun loginWithThirdParty(activity: FragmentActivity) {
        //login process
        val passPortManager = PassportServiceImpl.getInstance()
        // The passport holds only a weak reference, so the handler does not keep this view model
        // from being garbage-collected.
        passPortManager?.setSpecialRetCodeHandler(WeakReference(this))
        //set the callback to process the login return info
        tingApplication.passportService.loginWithThirdSdk(4,null,activity,object : XMLoginCallBack{
            override fun onLoginBegin() {

            }

            // The handler is unregistered only in this branch. The success path leaves it
            // registered.
            override fun onLoginFailed(msg: LoginFailMsg) {
                // This is a substring match. Any error text containing it is replaced with a fixed
                // retry prompt before posting.
                if (msg.errorMsg.contains("SerTimeout")) {
                    msg.errorMsg = "登录超时，请重试登录"
                }
                Log.d(tag, "onLoginFailed() called with: msg = $msg")
                loginMessage.postValue(Resource.error(msg.errorMsg))
                unregisterRetCodeHandler()
            }

            override fun onXMLoginSuccess(loginInfoModel: LoginInfoModelNew, otherLoginInfo: XmLoginInfo?) {
                //login end
                if (!TextUtils.isEmpty(loginInfoModel.token)) {
                    loginWithToken(loginInfoModel)
                }
            }
        })
    }

    /**
     * Posts the same success shape as noBindPhone, so observers cannot tell the two cases apart
     * from the value alone.
     */
    override fun gotoVerficate(userInfoModel: LoginInfoModelNew?) {
        loginResult.postValue(Resource.success(userInfoModel))
    }

    /**
     * This and the other empty overrides leave both LiveData streams untouched.
     */
    override fun alreadyBinded(
        userInfoModel: LoginInfoModelNew?,
        requset: IRequestData?,
        url: String?,
        specificParams: MutableMap<String, String>?,
        callback: IDataCallBackUseLogin<*>?,
        successCallBack: IRequestCallBack<*>?,
        method: String?
    ) {

    }

    override fun noSetPswd() {

    }

    override fun accountFroze(desc: String?) {

    }

    override fun noBindPhone(loginInfoModel: LoginInfoModelNew?) {
        loginResult.postValue(Resource.success(loginInfoModel))
    }

    override fun resetPsw(userInfoModel: LoginInfoModelNew?) {

    }
}
