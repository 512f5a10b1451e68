/*
 * Drives the phone verification step that follows a login whose ret code asks for it. The ret of
 * the earlier LoginInfoModelNew picks the branch. bindVerifyRetCode leads to sending a bind code
 * and binding the phone. loginVerifyRetCode, when sending, or any other ret, when verifying, leads
 * to a phone login. Both successful branches end in bindLoggedInAccount, which finishes the login
 * through PhoneLoginViewModel and reports on bindResultLiveData. Verify-code sends and earlier
 * failures report on loginResultLiveData.
 */
package com.ximalaya.ting.kid.login

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.XMLoginCallBack
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg
import com.ximalaya.ting.kid.fragment.account.scanqrcode.PhoneLoginViewModel
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel
import com.ximalaya.ting.kid.viewmodel.common.Resource

/**
 * 绑定手机
 *
 */
class BindPhoneViewModel : BaseViewModel() {
    private val bindVerifyRetCode = 20004
    private val loginVerifyRetCode = 20005
    /**
     * Receives only the outcome of the final account login in bindLoggedInAccount.
     */
    private val bindResultLiveData = MutableLiveData<Resource<String>>()
    /**
     * Receives verify-code send results and the failures of the bind or phone-login step that
     * occur before bindLoggedInAccount is reached.
     */
    private val loginResultLiveData = MutableLiveData<Resource<String>>()
    private val phoneLoginViewModel = PhoneLoginViewModel(null)


    private fun bindPhone(phone: String, code: String, bizKey: String) {
        // If PassportServiceImpl.getInstance() returns null, nothing is called and no result is
        // posted to either LiveData.
        PassportServiceImpl.getInstance()?.bindPhone(phone, code, bizKey, true, object : IDataCallBackUseLogin<LoginInfoModelNew> {
            override fun onSuccess(result: LoginInfoModelNew?) {
                // A result counts as success only when its ret is 0; a null result or any other
                // ret posts a generic error instead.
                if (result != null && result.getRet() == 0) {
                    bindLoggedInAccount(result)
                } else {
                    loginResultLiveData.postValue(Resource.error("绑定失败"))
                }
            }

            override fun onError(ret: Int, msg: String) {
                loginResultLiveData.postValue(Resource.error(msg))
            }
        })
    }

    private fun loginWithPhone(activity: FragmentActivity, phone: String, code: String) {
        PassportServiceImpl.getInstance()?.loginWithPhone(activity, phone, code, object : XMLoginCallBack {
            override fun onLoginFailed(msg: LoginFailMsg?) {
                loginResultLiveData.postValue(Resource.error("验证失败"))
            }

            override fun onLoginBegin() {
            }

            override fun onXMLoginSuccess(loginInfoModel: LoginInfoModelNew?, xmLoginInfo: XmLoginInfo?) {
                if (loginInfoModel != null && loginInfoModel.getRet() == 0) {
                    bindLoggedInAccount(loginInfoModel)
                } else {
                    loginResultLiveData.postValue(Resource.error("验证失败"))
                }
            }
        })
    }


    /**
     * Passes the mobile, the uid as a string and the token from the verified login to
     * PhoneLoginViewModel, whose callback posts success or its error message.
     */
    private fun bindLoggedInAccount(loginInfoModel: LoginInfoModelNew) {
        phoneLoginViewModel.loginWithPhone(
                loginInfoModel.getMobile(),
                loginInfoModel.getUid().toString(),
                loginInfoModel.getToken(),
                object : PhoneLoginViewModel.UserNavigator {
                    override fun onSuccess() {
                        bindResultLiveData.postValue(Resource.success("绑定成功"))
                    }

                    override fun onFailed(errorMsg: String?) {
                        bindResultLiveData.postValue(Resource.error(errorMsg))
                    }

                }
        )
    }

    fun getBindResults(): LiveData<Resource<String>> {
        return bindResultLiveData
    }

    fun getLoginResults(): LiveData<Resource<String>> {
        return loginResultLiveData
    }

    fun isBindRequired(result: LoginInfoModelNew?): Boolean {
        // A null result makes the comparison null == 20004, which gives false.
        return result?.getRet() == bindVerifyRetCode
    }

    fun sendVerifyCode(activity: FragmentActivity, phone: String, result: LoginInfoModelNew) {
        // Only the two verify ret codes send a code; any other ret leaves both LiveData untouched.
        if (result.ret == loginVerifyRetCode) {
            PassportServiceImpl.getInstance()?.sendVerifyCode2Login(activity, phone, object : IDataCallBackUseLogin<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    loginResultLiveData.postValue(Resource.success("发送验证码成功"))
                }

                override fun onError(ret: Int, msg: String?) {
                    loginResultLiveData.postValue(Resource.error(msg))
                }

            })

        } else if (result.ret == bindVerifyRetCode) {
            PassportServiceImpl.getInstance()?.sendVerifyCode2Bind(activity, phone, object : IDataCallBackUseLogin<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    loginResultLiveData.postValue(Resource.success("发送验证码成功"))
                }

                override fun onError(ret: Int, msg: String?) {
                    loginResultLiveData.postValue(Resource.error(msg))
                }

            })
        }

    }

    fun verifyPhoneCode(activity: FragmentActivity, phone: String, code: String, result: LoginInfoModelNew) {
        // Unlike sendVerifyCode, every ret other than bindVerifyRetCode falls through to phone
        // login. The bind branch also needs the bizKey carried by the earlier result.
        if (result.getRet() == bindVerifyRetCode) {
            bindPhone(phone, code, result.getBizKey())
        } else {
            loginWithPhone(activity, phone, code)
        }
    }
}
