/*
 * Turns a Huawei account sign-in into an app login. signInHuawei starts the router's sign-in, and
 * the activity result goes to handleHuaweiActivityResult. Its token and openId are then wrapped
 * into an XmLoginInfo for loginWithThirdSdk. While that login runs, this view model is registered
 * as the passport service's special ret-code handler, so noBindPhone and gotoVerficate can pass
 * the LoginInfoModelNew to observers of loginResultLiveData. A plain success finishes through
 * PhoneLoginViewModel, and every message for the user, success or error, goes to messageLiveData.
 */
package com.ximalaya.ting.kid.login

import android.app.Activity
import android.content.Intent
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
import com.ximalaya.ting.kid.huawei.support.bloom.login.HuaweiLoginRouter
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel
import com.ximalaya.ting.kid.viewmodel.common.Resource
import java.lang.ref.WeakReference

/**
 * 第三方登录
 *
 */
class ThirdPartyLoginViewModel : BaseViewModel(), IHandleRequestCode {

    /**
     * Carries only user-facing text: the login outcome or an error message.
     */
    private val messageLiveData = MutableLiveData<Resource<String>>()
    /**
     * Posted only from the special ret-code callbacks, always wrapped as a success, with the
     * unchanged result from the passport service.
     */
    private val loginResultLiveData = MutableLiveData<Resource<LoginInfoModelNew>>()
    private val phoneLoginViewModel = PhoneLoginViewModel(null)


    private fun buildLoginInfo(token: String, openId: String): XmLoginInfo {
        val loginInfo = XmLoginInfo()
        val authInfo = XmLoginInfo.AuthInfo()
        authInfo.access_token = token
        authInfo.openid = openId
        loginInfo.authInfo = authInfo

        return loginInfo
    }

    private fun startThirdSdkLogin(loginInfo: XmLoginInfo, activity: FragmentActivity) {

        // Held through a WeakReference, so the passport service's reference alone does not keep
        // this view model from being garbage collected.
        PassportServiceImpl.getInstance()?.setSpecialRetCodeHandler(WeakReference(this))

        PassportServiceImpl.getInstance()?.loginWithThirdSdk(22, loginInfo, activity, object : XMLoginCallBack {
            override fun onLoginFailed(errorMsg: LoginFailMsg) {
                // A message containing "SerTimeout" is replaced by a retry prompt before it is
                // logged and posted; other messages pass through unchanged.
                if (errorMsg.errorMsg.contains("SerTimeout")) {
                    errorMsg.errorMsg = "登录超时，请重试登录"
                }
                Log.d(tag, "onLoginFailed() called with: msg = $errorMsg")
                messageLiveData.postValue(Resource.error(errorMsg.errorMsg))
                // Unregisters this view model as the handler set before the login started.
                clearSpecialRetCodeHandler()
            }

            override fun onLoginBegin() {
            }

            override fun onXMLoginSuccess(loginInfoModel: LoginInfoModelNew, xmLoginInfo: XmLoginInfo?) {
                // An empty token posts nothing, so observers get no message for that case.
                if (!TextUtils.isEmpty(loginInfoModel.getToken())) {
                    loginWithPhone(loginInfoModel)
                }
            }
        })
    }

    private fun clearSpecialRetCodeHandler() {
        PassportServiceImpl.getInstance()?.setSpecialRetCodeHandler(null)
    }

    private fun loginWithPhone(loginInfoModel: LoginInfoModelNew) {
        // The uid is sent in its string form, e.g. 12345 becomes "12345".
        phoneLoginViewModel.loginWithPhone(loginInfoModel.getMobile(),
                loginInfoModel.getUid().toString(),
                loginInfoModel.getToken(),
                object : PhoneLoginViewModel.UserNavigator {
                    override fun onSuccess() {
                        messageLiveData.postValue(Resource.success("登录成功"))
                    }

                    override fun onFailed(errorMsg: String?) {
                        messageLiveData.postValue(Resource.error(errorMsg))
                    }

                })

    }

    /**
     * gotoVerficate and noBindPhone both post the result as a success; the other handler callbacks
     * post nothing.
     */
    override fun gotoVerficate(result: LoginInfoModelNew?) {
        loginResultLiveData.postValue(Resource.success(result))
    }

    override fun alreadyBinded(result: LoginInfoModelNew?, requestData: IRequestData?, url: String?, specificParams: MutableMap<String, String>?, callBack: IDataCallBackUseLogin<*>?, successCallBack: IRequestCallBack<*>?, requestType: String?) {
    }

    override fun noBindPhone(result: LoginInfoModelNew?) {
        loginResultLiveData.postValue(Resource.success(result))
    }

    override fun noSetPswd() {
    }

    override fun resetPsw(result: LoginInfoModelNew?) {
    }

    override fun accountFroze(message: String?) {
    }

    fun getMessages(): LiveData<Resource<String>> {
        return messageLiveData
    }

    fun getLoginResult(): LiveData<Resource<LoginInfoModelNew>> {
        return loginResultLiveData
    }

    /**
     * 处理华为登录返回的结果，成功后使用返回的token、openId进行第三方登录
     */
    fun handleHuaweiActivityResult(
            activity: FragmentActivity,
            requestCode: Int,
            resultCode: Int,
            data: Intent
    ): Boolean {
        // Returns whatever the router's onActivityResult returns, or false when no router instance
        // exists; in that case no message is posted either.
        return HuaweiLoginRouter.LoginRouterHolder.getInstance()?.let {
            it.onActivityResult(
                    requestCode,
                    resultCode,
                    data,
                    object : HuaweiLoginRouter.LoginCallback {
                        override fun onSuccess(
                                accessToken: String,
                                openId: String
                        ) {
                            // The activity passed into handleHuaweiActivityResult is the one used
                            // for the third-party login.
                            startThirdSdkLogin(buildLoginInfo(accessToken, openId), activity)
                        }

                        override fun onFailure(errorMsg: String) {
                            messageLiveData.postValue(Resource.error(errorMsg))
                        }
                    }
            )
        } ?: false
    }

    fun signInHuawei(activity: Activity) {
        // Does nothing when no router instance exists.
        HuaweiLoginRouter.LoginRouterHolder.getInstance()?.signIn(activity)
    }

}
