/*
 * Declares the passport operations: login by phone or third-party SDK, third-party and phone
 * binding, bind-status lookup, sending SMS codes for binding or login, QR code verification,
 * third-party unbinding and logout. These calls report their results through callbacks instead of
 * return values. All of them use the login library's callback types except logout, which uses
 * TingService.Callback. The special return-code handler is passed in as a nullable WeakReference.
 * Two helpers return values directly: a phone number joined with an optional country code, and an
 * Int id derived from a login platform type.
 */
package com.ximalaya.ting.kid.passport

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.IHandleRequestCode
import com.ximalaya.ting.android.loginservice.XMLoginCallBack
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin
import com.ximalaya.ting.android.loginservice.model.BindStatusResult
import com.ximalaya.ting.kid.domain.service.TingService
import java.lang.ref.WeakReference

interface PassportService {

    /****************  登录 *****************/
    fun loginWithPhone(fragmentActivity: FragmentActivity, phone: String, smsKey: String, callback: XMLoginCallBack)
    /**
     * loginInfo may be null; the platform type and the activity are always required.
     */
    fun loginWithThirdSdk(loginPlatformType: Int, loginInfo: XmLoginInfo?, activity: FragmentActivity, loginCallBack: XMLoginCallBack)

    /****************  绑定相关 *****************/
    fun bind3rdParty(fragmentActivity: Activity, loginPlatformType: Int, callback: IDataCallBackUseLogin<BaseResponse>)

    fun bindPhone(phoneNum: String, verifyCode: String, verifyKey: String, isForce: Boolean, callback: IDataCallBackUseLogin<LoginInfoModelNew>)

    fun getBindStatus(callback: IDataCallBackUseLogin<BindStatusResult>)


    /****************  验证码相关 *****************/
    fun sendVerifyCode2Bind(fragmentActivity: FragmentActivity, phoneNumWithCountryCode: String, callback: IDataCallBackUseLogin<BaseResponse>)

    fun sendVerifyCode2Login(fragmentActivity: FragmentActivity, phoneNumWithCountryCode: String, callback: IDataCallBackUseLogin<BaseResponse>)

    fun verifyQRCode(qrCode: String, callback: IDataCallBackUseLogin<BaseResponse>)

    fun unbind3rd(unbindLoginType: Int, callback: IDataCallBackUseLogin<BaseResponse>)

    fun logout(callback: TingService.Callback<Void>)

    fun setSpecialRetCodeHandler(handler: WeakReference<IHandleRequestCode>?)

    /**
     * countryCode may be null while phoneNum is required; the name of the result matches the
     * phoneNumWithCountryCode parameter of the verify-code senders.
     */
    fun getPhoneNumWithCountryCode(countryCode: String?, phoneNum: String): String

    fun getKidThirdId(loginPlatformType: Int): Int
}
