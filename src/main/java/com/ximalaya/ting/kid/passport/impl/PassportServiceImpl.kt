/*
 * Wraps the login and risk-verification SDKs behind PassportService and keeps the local account in
 * step with server results. A single instance is built through getOrCreate, and its init block
 * configures the risk SDK and then the login SDK, both reading the online flag and the injected
 * provider, cookie and client. Login, bind and SMS calls are forwarded to LoginService or
 * LoginRequest, with callbacks wrapped around this instance. After a phone bind succeeds,
 * updateAccountFromLogin writes the basic account info, then pullBindStatus stores third-party
 * bindings in AccountService before the caller's action runs.
 */
package com.ximalaya.ting.kid.passport.impl

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.jaltalor.platform.utils.GsonHelper
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.ConstantsForLogin
import com.ximalaya.ting.android.loginservice.IHandleRequestCode
import com.ximalaya.ting.android.loginservice.LoginRequest
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.XMLoginCallBack
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin
import com.ximalaya.ting.android.loginservice.base.IRequestData
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy
import com.ximalaya.ting.android.loginservice.model.BindStatusResult
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse
import com.ximalaya.ting.android.tool.risk.RiskConfig
import com.ximalaya.ting.android.tool.risk.RiskVerifyManager
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.AccountService
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.passport.IPassportConfigProvider
import com.ximalaya.ting.kid.passport.PassportService
import com.ximalaya.ting.kid.passport.callback.PassportDataCallback
import com.ximalaya.ting.kid.passport.callback.XmLoginCallbackWrapper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.lang.ref.WeakReference

internal class PassportServiceImpl private constructor(
    application: Application,
    accountService: AccountService,
    isDebug: Boolean,
    isOnline: Boolean,
    okHttpClient: OkHttpClient,
    deviceId: String,
    commonCookie: String,
    weChatId: String,
    qqId: String,
    configProvider: IPassportConfigProvider
) : PassportService {

    companion object Factory {

        private const val TAG = "PassportService"

        /**
         * Volatile so that a thread reading it outside the lock in getOrCreate sees a fully
         * published instance.
         */
        @Volatile
        private var instance: PassportServiceImpl? = null

        fun getInstance() = instance

        /**
         * Double-checked creation: the unlocked null check keeps later calls cheap, and the check
         * inside the lock stops two threads from both constructing, which would run the SDK setup
         * in init twice. Once an instance exists, the arguments of later calls are ignored.
         */
        fun getOrCreate(
            application: Application,
            accountService: AccountService,
            isDebug: Boolean,
            isOnline: Boolean,
            okHttpClient: OkHttpClient,
            deviceId: String,
            commonCookie: String,
            weChatId: String,
            qqId: String,
            configProvider: IPassportConfigProvider
        ): PassportServiceImpl {
            if (instance == null) {
                synchronized(PassportServiceImpl::class) {
                    if (Factory.getInstance() == null) {
                        Factory.setInstance(
                            PassportServiceImpl(
                                application,
                                accountService,
                                isDebug,
                                isOnline,
                                okHttpClient,
                                deviceId,
                                commonCookie,
                                weChatId,
                                qqId,
                                configProvider
                            )
                        )
                    }
                }
            }
            return instance!!
        }

        /**
         * Passing null lets the next getOrCreate build a fresh instance, which repeats the SDK
         * initialisation.
         */
        fun setInstance(instance: PassportServiceImpl?) {
            this.instance = instance
        }
    }

    /**
     * These properties must stay above the init block: Kotlin runs initialisers in declaration
     * order, so moving them below would let initRiskSdk and initLoginSdk read online before it is
     * assigned.
     */
    private var online = isOnline
    private val accountService = accountService

    init {
        initRiskSdk(application, isDebug, deviceId, commonCookie, okHttpClient, configProvider)
        initLoginSdk(application, weChatId, qqId, configProvider)
    }

    private fun initLoginSdk(
        application: Application,
        weChatId: String,
        qqId: String,
        provider: IPassportConfigProvider
    ) {
        // Environment 1 is used when online and 2 otherwise; the risk SDK's production flag
        // follows the same online value.
        ConstantsForLogin.environmentId = if (online) 1 else 2
        ConstantsForLogin.initWeiXinRegisterInfo(weChatId)
        // Below, the login-type map sends 4 to 132 when the package is the pad build and to 27
        // otherwise, while 2 and 22 always map to 26 and 111.
        ConstantsForLogin.initQQRegisterInfo(qqId)
        // 平板包使用不同的微信第三方 id
        val wxThirdId = if (application.packageName == "com.miroria.pad.tingkid") 132 else 27
        // 登录类型 -> 第三方 id：QQ、微信、华为
        ConstantsForLogin.initLoginFlagToThirdId(
            mapOf(
                2 to 26,
                4 to wxThirdId,
                22 to 111
            )
        )
        // The login SDK gets no HTTP stack of its own: each GET and JSON POST it issues is routed
        // to the provider's synchronous methods, which return the response body as a string.
        LoginService.getInstance()
            .init(application, object : IRequestData {
                override fun getContext(): Application = application

                override fun get(url: String, params: MutableMap<String, String>?): String =
                    provider.getSync(url, params)

                override fun postByJson(url: String, params: MutableMap<String, String>?): String =
                    provider.postByJsonSync(url, params)
            })
    }

    private fun initRiskSdk(
        application: Application,
        isDebug: Boolean,
        deviceId: String,
        commonCookie: String,
        client: OkHttpClient,
        provider: IPassportConfigProvider
    ) {
        val builder = RiskConfig.Builder()
        builder.setDebugMode(isDebug)
        builder.setProduction(online)

        // provide deviceId.
        builder.setDeviceProvider(object : RiskConfig.DeviceProvider {
            override fun signUrl(url: String?): String? = commonCookie

            override fun getDeviceId(): String? = deviceId

            // Asked on each call rather than captured at setup, so the id follows whatever user
            // the provider reports at that moment.
            override fun getUserId(): Long = provider.provideUserId()

        })

        // provide http config
        builder.setHttpConfig(object : RiskConfig.HttpConfig {
            // Hands the risk SDK the caller's shared OkHttpClient instead of a new one; each
            // request it builds also gets the common cookie through customizeRequest.
            override fun createClient(): OkHttpClient {
                return client
            }

            override fun customizeRequest(builder: Request.Builder) {
                builder.addHeader("Cookie", commonCookie)
            }
        })
        RiskVerifyManager.getInstance().init(application, builder.build())
    }

    /**
     * Builds a new factory per call; only types 2 and 4 yield a strategy and any other type throws
     * IllegalArgumentException.
     */
    private fun createBindStrategy(type: Int): AbBindStrategy {
        return BindStrategyFactory().createStrategy(type)
    }

    /**
     * Fetches the server's third-party bindings and stores them in AccountService, passing replace
     * through to update3rdBindInfo; pullDoneAction runs exactly once whether the request succeeds,
     * returns no statuses or fails.
     */
    fun pullBindStatus(replace: Boolean, pullDoneAction: () -> Unit) {
        Logger2.info(TAG, "getBindStatusWhenLoginSuccess >>>> ")
        getBindStatus(object : IDataCallBackUseLogin<BindStatusResult> {
            override fun onSuccess(result: BindStatusResult?) {
                Logger2.info(TAG, "getBindStatusWhenLoginSuccess onSuccess >>>")
                // A null result or null status list stores null, while an empty list is stored as
                // an empty list.
                result?.bindStatuses?.let { bindStatuses ->
                    val infoList = bindStatuses.map {
                        Account.ThirdPartyUserInfo().apply {
                            thirdpartyName = it.thirdpartyName
                            thirdpartyNickname = it.nickname
                            // Server names become ids: 'qzone' and 'weixin' go through
                            // getKidThirdId and the map set in initLoginSdk, so 'weixin' gives 27
                            // on the phone package and 132 on the pad package; 'tSina' and
                            // 'huawei' use fixed 1 and 22, and unknown names get -1.
                            thirdpartyId = when (it.thirdpartyName) {
                                // 微博
                                "tSina" -> 1
                                // QQ
                                "qzone" -> getKidThirdId(2)
                                // 微信
                                "weixin" -> getKidThirdId(4)
                                "huawei" -> 22
                                else -> -1
                            }
                        }
                    }
                    accountService.update3rdBindInfo(infoList, replace)
                    Logger2.info(TAG, "3rd info loaded >>>")
                } ?: kotlin.run {
                    Logger2.info(TAG, "no 3rd info >>> ")
                    accountService.update3rdBindInfo(null, replace)
                }
                pullDoneAction()
            }

            // Stores null just as the no-data path does, and still calls pullDoneAction so the
            // caller is never left waiting.
            override fun onError(code: Int, message: String?) {
                Logger2.info(
                    TAG,
                    "getBindStatusWhenLoginSuccess onError >>> code=$code message=$message"
                )
                // 状态拉取失败也设置空数据
                accountService.update3rdBindInfo(null, replace)
                pullDoneAction()
            }
        })
    }

    /**
     * Logout is handled entirely by AccountService; no login SDK call is made here.
     */
    override fun logout(callback: TingService.Callback<Void>) {
        accountService.logout(callback)
    }

    // api start===========

    override fun loginWithThirdSdk(
        loginType: Int,
        xmLoginInfo: XmLoginInfo?,
        activity: FragmentActivity,
        loginCallBack: XMLoginCallBack
    ) {
        // A new LoginStrategyFactory carries xmLoginInfo for this call only, and the caller's
        // callback is wrapped together with this service.
        LoginService.getInstance().loginWithThirdSdk(
            loginType,
            LoginStrategyFactory(xmLoginInfo),
            activity,
            XmLoginCallbackWrapper(this, loginCallBack)
        )
    }

    override fun bind3rdParty(
        activity: Activity,
        loginType: Int,
        callback: IDataCallBackUseLogin<BaseResponse>
    ) {
        Logger2.info(TAG, "bind3rdPart loginType=$loginType >>> ")
        // Types 1, 2 and 4 each go to their own LoginService bind method with a strategy from
        // createBindStrategy; any other type is only logged and the callback is never called.
        when (loginType) {
            // 微博
            1 -> LoginService.getInstance().bindWeibo(
                activity,
                createBindStrategy(loginType),
                PassportDataCallback(this, callback)
            )
            // QQ
            2 -> LoginService.getInstance().bindQQ(
                activity,
                createBindStrategy(loginType),
                PassportDataCallback(this, callback)
            )
            // 微信
            4 -> LoginService.getInstance().bindWx(
                activity,
                createBindStrategy(loginType),
                PassportDataCallback(this, callback)
            )
            else -> Logger2.error(TAG, Throwable("TYPE $loginType IS NOT SUPPORTED !!!"))
        }
    }

    override fun unbind3rd(loginType: Int, callback: IDataCallBackUseLogin<BaseResponse>) {
        // The request takes the third-party id rather than the login type, so loginType is
        // converted through getKidThirdId; no extra parameters are sent.
        LoginRequest.unBindThird(
            LoginService.getInstance().rquestData,
            getKidThirdId(loginType),
            mapOf(),
            PassportDataCallback(
                this,
                callback
            )
        )
    }

    /**
     * Results go straight to the caller's callback without touching AccountService; pullBindStatus
     * is the variant that stores them.
     */
    override fun getBindStatus(callback: IDataCallBackUseLogin<BindStatusResult>) {
        Logger2.info(TAG, "getBindStatus  >>> ")
        LoginRequest.getBindStatus(
            LoginService.getInstance().rquestData,
            mapOf(),
            callback
        )
    }

    override fun sendVerifyCode2Login(
        fragmentActivity: FragmentActivity,
        phone: String,
        callback: IDataCallBackUseLogin<BaseResponse>
    ) {
        Logger2.info(TAG, "sendVerifyCode2Login >>> phone=$phone")
        // SMS type 1 is used for login codes, while sendVerifyCode2Bind uses type 3.
        sendSms(
            fragmentActivity,
            1,
            phone,
            callback = callback
        )
    }

    override fun loginWithPhone(
        fragmentActivity: FragmentActivity,
        phone: String,
        smsKey: String,
        callback: XMLoginCallBack
    ) {
        Logger2.info(TAG, "loginWithPhone >>> phone=$phone")
        LoginService.getInstance()
            .loginQuick(
                fragmentActivity,
                phone,
                smsKey,
                XmLoginCallbackWrapper(
                    this,
                    callback
                )
            )
    }

    override fun sendVerifyCode2Bind(
        fragmentActivity: FragmentActivity,
        phone: String,
        callback: IDataCallBackUseLogin<BaseResponse>
    ) {
        Logger2.info(TAG, "sendVerifyCode2Bind >>> phone=$phone")
        sendSms(
            fragmentActivity,
            3,
            phone,
            callback
        )
    }

    /**
     * Two requests in sequence: verifySms checks the code and returns a bizKey, which is sent as
     * smsKey to bindPhone along with the caller's own bizKey and forceBind as "true" or "false".
     * The callback gets exactly one outcome on every path.
     */
    override fun bindPhone(
        phone: String,
        smsKey: String,
        bizKey: String,
        forceBind: Boolean,
        callback: IDataCallBackUseLogin<LoginInfoModelNew>
    ) {
        Logger2.info(
            TAG,
            "bindPhone >>> phone=$phone forceBind=$forceBind"
        )
        LoginRequest.verifySms(
            LoginService.getInstance().rquestData,
            mapOf(
                "mobile" to phone,
                "code" to smsKey
            ),
            object : IDataCallBackUseLogin<VerifySmsResponse> {
                override fun onSuccess(verifySmsResponse: VerifySmsResponse?) {
                    Logger2.info(
                        TAG,
                        "bindPhone verifySms onSuccess >>> "
                    )
                    val checkedBizKey = verifySmsResponse?.bizKey
                    // A null or empty bizKey counts as a failed verification and is reported with
                    // code -1 without calling bindPhone.
                    if (!checkedBizKey.isNullOrEmpty()) {
                        LoginRequest.bindPhone(
                            LoginService.getInstance().rquestData,
                            mapOf(
                                "mobile" to phone,
                                "smsKey" to checkedBizKey,
                                "bizKey" to bizKey,
                                "forceBind" to forceBind.toString()
                            ),
                            object : IDataCallBackUseLogin<LoginInfoModelNew> {
                                override fun onSuccess(loginInfo: LoginInfoModelNew?) {
                                    Logger2.info(
                                        TAG,
                                        "bindPhone verifySms bindPhone onSuccess >>> "
                                    )
                                    // The caller's onSuccess fires only after the account is
                                    // updated and the bind-status pull has finished, or at once
                                    // when updateAccountFromLogin skips the update.
                                    updateAccountFromLogin(loginInfo) {
                                        callback.onSuccess(loginInfo)
                                    }
                                }

                                override fun onError(code: Int, message: String?) {
                                    Logger2.info(
                                        TAG,
                                        "bindPhone verifySms bindPhone onError >>> code=$code message=$message"
                                    )
                                    callback.onError(code, message)
                                }
                            }
                        )
                    } else {
                        callback.onError(-1, "验证短信失败:(")
                    }
                }

                override fun onError(code: Int, message: String?) {
                    Logger2.info(
                        TAG,
                        "bindPhone verifySms onError >>> code=$code message=$message"
                    )
                    callback.onError(code, message)
                }
            }
        )
    }

    /**
     * Passes the weak reference on unchanged, so this service keeps no strong hold on the handler.
     */
    override fun setSpecialRetCodeHandler(weakHandler: WeakReference<IHandleRequestCode>?) {
        LoginRequest.setHandleRequestCode(weakHandler)
    }

    /**
     * Delegates to ConstantsForLogin, into which initLoginSdk loaded the pairs 2→26, 4→27 or 132,
     * and 22→111.
     */
    override fun getKidThirdId(loginType: Int): Int {
        return ConstantsForLogin.getThirdIdByLoginFlag(loginType)
    }

    override fun verifyQRCode(url: String, callback: IDataCallBackUseLogin<BaseResponse>) {
        // Posts to the given url with no parameters and parses the body into a BaseResponse with
        // Gson before the callback receives it.
        LoginRequest.basePostRequestParmasToJson(
            LoginService.getInstance().rquestData,
            url, null, callback
        ) { s: String -> GsonHelper.fromJson(s, BaseResponse::class.java) }
    }

    override fun getPhoneNumWithCountryCode(countryCode: String?, phoneNum: String): String {
        // Code 86 and a missing code leave the number bare; for example code "852" with "91234567"
        // gives "852-91234567".
        return if (countryCode == "86" || countryCode == null) {
            phoneNum
        } else {
            "$countryCode-$phoneNum"
        }
    }

    // api end==========

    fun updateAccountFromLogin(loginInfo: LoginInfoModelNew?, pullDoneAction: () -> Unit) {
        // A null loginInfo or ret 20004 skips the account update and runs pullDoneAction at once;
        // otherwise the basic info is written first and pullDoneAction waits for pullBindStatus to
        // finish.
        Logger2.info(TAG, "pull3rdPartyBindInfo >>> ret=${loginInfo?.ret}")
        // also returns the non-null login, so the elvis branch below runs only in the null or
        // 20004 cases.
        loginInfo?.takeIf { it.ret != 20004 }?.also { goodLogin ->
            accountService.updateAccount(Account.BasicInfo().apply {
                // setPwd is stored as the inverse of the server's toSetPwd.
                setPwd = !goodLogin.toSetPwd
                mPhone = goodLogin.mobileMask
                token = goodLogin.token
                uid = goodLogin.uid
            })
            // 拉第三方绑定状态
            pullBindStatus(false, pullDoneAction)
        } ?: kotlin.run {
            pullDoneAction()
        }
    }

    private fun sendSms(
        activity: FragmentActivity,
        @LoginRequest.SendSmsType type: Int,
        phone: String,
        callback: IDataCallBackUseLogin<BaseResponse>
    ) {
        // sendType is always "1", whichever SMS type is passed; the phone number goes as "mobile".
        LoginRequest.sendSms(
            activity,
            type,
            LoginService.getInstance().rquestData,
            mapOf(
                "mobile" to phone,
                "sendType" to "1"
            ),
            callback
        )
    }

}
