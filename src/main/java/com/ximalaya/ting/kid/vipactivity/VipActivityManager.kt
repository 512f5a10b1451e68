/*
 * Tracks a VIP exchange activity through one VipActivityConfig, cached in memory and mirrored as
 * JSON in shared preferences under VIP_ACTIVITY_CONFIG; loadConfigFromPrefs reloads it whenever
 * the cache is null. refreshVipActivity fetches the remote activity config, then replaces or
 * clears the cached one, and fetches the activity detail to fill vipType. VipActivateFunc, placed
 * in another Rx chain with a user id, activates the grant and records the outcome.
 * showReceiveDialog later shows the success dialog once.
 */
package com.ximalaya.ting.kid.vipactivity

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import com.jaltalor.platform.http.bean.BaseResult
import com.jaltalor.platform.http.bean.activity.ActivityDetailResult
import com.jaltalor.platform.http.bean.activity.ConfigResult
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.AppContext
import com.jaltalor.platform.utils.DeviceIdUtil
import com.jaltalor.platform.utils.JaltalorLog
import com.jaltalor.platform.utils.GsonHelper
import com.jaltalor.rxcore.Observable
import com.jaltalor.rxcore.common.CommonObserver
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable
import com.jaltalor.rxcore.functions.Func1
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.util.AppVersionUtil
import com.ximalaya.ting.kid.vipactivity.receive.VipReceiveSuccessDialog
import app.service.ServiceFactory

object VipActivityManager {
    /**
     * Null means either not yet loaded or no active activity; every change is followed by
     * saveConfig so preferences stay in step.
     */
    private var config: VipActivityConfig? = null
    /**
     * Set from the UI through setDialogShowing; it decides the trigger type recorded when
     * activation succeeds.
     */
    private var dialogShowing = false
    private var triggerType = "auto"
    private val mainHandler = Handler(Looper.getMainLooper())
    private val subscriptionEnable = SimpleSubscriptionEnable()

    @JvmStatic
    fun refreshVipActivity(callback: Runnable?) {
        // Ends the previous refresh's subscription before starting a new one, so two refreshes
        // don't both update config.
        subscriptionEnable.destroySubscription()
        val configTypes = String.format("%s,%s", "popExchangeActivityConf", "installExchangeActivityConf")
        subscriptionEnable.addSubscription(ServiceFactory.getConfigApi().getConfig(configTypes)
                .flatMap(object :
                        Func1<ConfigResult, Observable<ActivityDetailResult>?> {
                    override fun call(configResult: ConfigResult): Observable<ActivityDetailResult>? {
                        // Loads the stored config first so the activity-code comparison below sees
                        // what an earlier session saved.
                        loadConfigFromPrefs()
                        val exchangeActivityConfig = configResult.exchangeActivityConfig
                        return when {
                            // No activity configured remotely: the cached and stored config are
                            // wiped.
                            exchangeActivityConfig == null -> {
                                Observable.create<ActivityDetailResult> {
                                    config = null
                                    saveConfig()
                                    null
                                }
                            }
                            // Same activity code as before: the existing config is kept, so flags
                            // such as isVipReceive and isNeedShowReceiveDialog survive a refresh.
                            config != null && config?.activityCode.equals(exchangeActivityConfig.activityCode) -> {
                                null
                            }
                            else -> {
                                val installActivity =
                                        exchangeActivityConfig is ConfigResult.InstallActivityConfig
                                // the install activity only applies while the installed version is still the current one
                                if (installActivity && !AppVersionUtil.getInstallVersionCode(AppContext.get())
                                                .equals(AppVersionUtil.getCurrentVersionCode(AppContext.get()))
                                ) {
                                    // For example, installed at version code 100 but now running
                                    // 105: the install activity no longer applies and the config
                                    // is cleared.
                                    config = null
                                    saveConfig()
                                    null
                                } else {
                                    // A new activity replaces the old config with a fresh object,
                                    // so received flags from the previous activity code are not
                                    // carried over.
                                    config = VipActivityConfig()
                                    config?.activityCode =
                                            exchangeActivityConfig.activityCode
                                    config?.isInstallActivity = installActivity
                                    config?.activityWindowBgUrl =
                                            exchangeActivityConfig.activityWindowBgUrl
                                    // Price and description are copied only when the remote config
                                    // is an ActivityConfig.
                                    if (exchangeActivityConfig is ConfigResult.ActivityConfig) {
                                        val price = exchangeActivityConfig.price
                                        val describe = exchangeActivityConfig.describe
                                        config?.vipPrice = price
                                        config?.vipDescribe = describe
                                    }

                                    // The new config is not saved here; it is saved in the next
                                    // step once the activity detail arrives.
                                    return ServiceFactory.getActivityApi()
                                            .getActivity(exchangeActivityConfig.activityCode)
                                }
                            }
                        }
                    }
                })
                .flatMap(object :
                        Func1<ActivityDetailResult?, Observable<Boolean>> {
                    override fun call(activityDetailResult: ActivityDetailResult?): Observable<Boolean> {
                        if (activityDetailResult != null) {
                            config?.vipType = activityDetailResult.activityDetail?.codeTypeName ?: ""
                            saveConfig()
                        }
                        return Observable.create { true }
                    }
                })
                .subscribeOnMainUI(object :
                        CommonObserver<Boolean>() {
                    override fun onNext(b: Boolean?) {
                        // Preloads the window background image, skipped when no URL is set.
                        if (!TextUtils.isEmpty(config?.activityWindowBgUrl)) {
                            GlideImageLoader.preload(
                                    AppContext.get(),
                                    config?.activityWindowBgUrl
                            )
                        }
                        if (callback != null) {
                            callback.run()
                        }
                    }

                    // Failures are only logged and the callback is not run, so callers must not
                    // rely on it to signal completion.
                    override fun onError(message: String?) {
                        JaltalorLog.debug("VipReceiveBusiness", "onError() called with: message = $message")
                    }
                })
        )
    }

    private fun loadConfigFromPrefs() {
        if (config == null) {
            // Fills the cache only when it is empty, so a newer in-memory config is never
            // overwritten by the stored copy.
            config = GsonHelper.fromJson(getPreferences().getString("VIP_ACTIVITY_CONFIG"), VipActivityConfig::class.java)
        }
    }

    private fun getPreferences(): SharedPreferencesUtil {
        return SharedPreferencesUtil.getInstance(AppContext.get())
    }

    @JvmStatic
    fun showReceiveDialog(baseActivity: BaseActivity) {
        loadConfigFromPrefs()
        if (config == null) {
            return
        }
        if (config?.isNeedShowReceiveDialog == true) {
            // Cleared and saved before the dialog opens, so the success dialog appears only once
            // per receipt even if this is called again.
            config?.isNeedShowReceiveDialog = false
            val origin = if (config?.isInstallActivity == true) "新用户安装VIP免费领取" else "VIP免费领取"
            TraceReporter.reportDialogClick(TraceEventId.DIALOG_NEW_USER_VIP_RECEIVE_SUCCESS,
                    Pair.create("origin", origin))
            saveConfig()

            baseActivity.showDialog(VipReceiveSuccessDialog(), 103)
        }
    }

    private fun saveConfig() {
        getPreferences().saveString("VIP_ACTIVITY_CONFIG",
                if (config == null) "" else GsonHelper.toJson(config))
    }

    /**
     * Rx step that ignores the upstream value, activates the VIP grant for uid and passes on the
     * server result.
     */
    class VipActivateFunc<T>(private val uid: String) : Func1<T, Observable<BaseResult>> {
        override fun call(t: T): Observable<BaseResult> {
            val activityCode = getActivityCode()
            // Calls the server only when there is an activity code and the grant is not yet
            // received; with no config, isVipReceived returns true, so nothing is sent.
            return if (!isVipReceived() && !TextUtils.isEmpty(activityCode)) {
                ServiceFactory.getActivityApi().vipActivated(
                        activityCode, DeviceIdUtil.getInstance(AppContext.get()).getDeviceId(),
                        "child_pad_dcs", uid
                )
                        .flatMap { baseResult: BaseResult -> handleVipActivated(baseResult) }
            } else Observable.create { BaseResult() }
        }

        private fun handleVipActivated(baseResult: BaseResult): Observable<BaseResult> {
            JaltalorLog.debug("VipReceiveBusiness", "call() called with: t = " + baseResult.code)
            // Code 0 is a fresh grant and 104 an earlier one; 107 is also marked received but gets
            // neither dialog nor toast.
            val receive = baseResult.code == 0
            val vipReceived = baseResult.code == 104
            if (receive || vipReceived || baseResult.code == 107) {
                loadConfigFromPrefs()
                // Auto when a dialog was showing at activation time, otherwise login.
                val trigger =
                        if (dialogShowing) "auto" else "login"
                triggerType = trigger
                config?.isVipReceive = true
                if (receive) {
                    config?.isNeedShowReceiveDialog = true
                } else if (vipReceived) {
                    // Posted to the main looper because toasts must be shown on the main thread.
                    mainHandler.post { ToastUtils.showShortToast(AppContext.get(), baseResult.msg) }
                }
                saveConfig()
            }
            return Observable.create { baseResult }
        }
    }

    @JvmStatic
    fun <T> createVipActivateFunc(uid: String): Func1<T, Observable<BaseResult>> {
        return VipActivateFunc(uid)
    }

    fun getActivityCode(): String? {
        loadConfigFromPrefs()
        return config?.activityCode ?: ""
    }

    fun getActivityWindowBgUrl(): String? {
        loadConfigFromPrefs()
        return config?.activityWindowBgUrl ?: ""
    }

    fun getTriggerType(): String {
        return triggerType
    }

    fun getVipType(): String? {
        loadConfigFromPrefs()
        return config?.vipType ?: ""
    }

    fun isVipReceived(): Boolean {
        loadConfigFromPrefs()
        // Defaults to true without a config, which keeps VipActivateFunc from calling the server.
        return config?.isVipReceive ?: true
    }

    fun isInstallActivity(): Boolean {
        loadConfigFromPrefs()
        return config?.isInstallActivity ?: false
    }

    fun setDialogShowing(value: Boolean) {
        dialogShowing = value
    }
}
