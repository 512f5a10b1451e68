/*
 * Drives VIP activation for Bloom devices. queryBindVipCDKeyState throttles calls to one per 500
 * ms, refreshes the config when no voice zip name is stored, and, unless a first receive time is
 * already saved, fetches the device UUID through BloomDeviceViewModel and then asks BloomApi for
 * the bind state. Outcomes go to bindVipCDKeyStateLiveData as user messages, and BloomHelper's
 * login prompt flag is set to match. Request subscriptions collect in one CompositeSubscription
 * that is cleared in onCleared. The companion's bloomVipActivatedFlatMap is a separate step,
 * chained after login or registration, that claims the VIP.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaltalor.platform.http.bean.BaseResult
import com.jaltalor.platform.utils.JaltalorLog
import com.jaltalor.rxcore.Observable
import com.jaltalor.rxcore.Subscription
import com.jaltalor.rxcore.common.CommonObserver
import com.jaltalor.rxcore.functions.Func1
import com.jaltalor.rxcore.subscriptions.CompositeSubscription
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper
import com.ximalaya.ting.kid.huawei.support.bloom.BloomPreferences
import com.ximalaya.ting.kid.huawei.support.bloom.http.BloomHttpClient
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BindVipCDKeyState

/**
 * Bloom设备VIP激活接口
 * 1.查询VIP兑换码激活状态
 * 2.登录或注册后领取VIP
 */
class BloomVipViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on the first addSubscription call; clear() empties it but keeps the instance, so
     * later requests reuse it.
     */
    private var mCompositeSubscription: CompositeSubscription? = null

    /**
     * Time in ms of the last accepted query; 0 means none yet or reset after a failed request,
     * which lets the next call through at once.
     */
    private var mLastRequestBindVipCDKeyTime: Long = 0

    /**
     * Carries the message shown to the user: an error when no UUID is found, a success with an
     * empty message when the request fails.
     */
    private val mBindVipCDKeyStateLiveData = MutableLiveData<LiveDataWrapper<String>>()
    /**
     * Carries only success or error, never the UUID itself.
     */
    private val mHuaweiUUIDLiveData = MutableLiveData<LiveDataWrapper<String>>()

    private val mBloomUUIDViewModel = BloomDeviceViewModel()

    val bindVipCDKeyStateLiveData: LiveData<LiveDataWrapper<String>>
        get() = mBindVipCDKeyStateLiveData

    val huaweiUUIDLiveData: LiveData<LiveDataWrapper<String>>
        get() = mHuaweiUUIDLiveData

    private fun addSubscription(subscription: Subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = CompositeSubscription()
        }
        mCompositeSubscription?.add(subscription)
    }

    /**
     * Returns early once a receive time above zero is stored, so after the server reports one, no
     * further bind-state request is made.
     */
    private fun queryBloomDeviceId(context: Context) {
        val firstVisionTalkReceiveTime = BloomPreferences.getFirstVisionTalkReceiveTime()
        JaltalorLog.debug(TAG, "queryBloomDeviceId: firstVisionTalkVipReceiveTime = $firstVisionTalkReceiveTime")

        if (firstVisionTalkReceiveTime > 0) {
            return
        }

        // A null or empty UUID posts an error; anything else goes on to the bind-state request.
        queryHuaweiBloomUUID(context) {
            if (it.isNullOrEmpty()) {
                mBindVipCDKeyStateLiveData.postValue(LiveDataWrapper.error("领取失败，请确认联网状态，重新启动APP"))
            } else {
                queryCDKeyState()
            }
        }
    }

    private fun queryCDKeyState() {
        // The same condition and the same two codes appear in bloomVipActivatedFlatMap.
        val activityId = if (BloomHelper.isBloomForced()) {
            "29xkmd9d"
        } else {
            "okm6iyhu"
        }

        JaltalorLog.debug(TAG, "queryCDKeyState: activityId = $activityId")

        // The UUID sent here is the one read from BloomPreferences, not the value handed to the
        // callback.
        val subscription =
            BloomHttpClient.mBloomApi.queryBindVipCDKeyState(activityId, BloomPreferences.getBloomUuid(), "child_pad_dcs")
                .subscribeOnMainUI(object : CommonObserver<BindVipCDKeyState>() {
                    override fun onError(message: String?) {
                        JaltalorLog.debug(TAG, "onError() called with: message = $message")
                        // Resetting the timestamp means a retry right after a failure is never
                        // throttled, and the result is posted as success with an empty message,
                        // not as an error.
                        mLastRequestBindVipCDKeyTime = 0
                        BloomHelper.setLoginPromptPending(true)
                        mBindVipCDKeyStateLiveData.postValue(LiveDataWrapper.success(""))
                    }

                    override fun onNext(result: BindVipCDKeyState) {
                        JaltalorLog.debug(TAG, "onNext() called with: result = " + result.hasSuccess())
                        // This stored time is what queryBloomDeviceId checks before any later
                        // request.
                        BloomPreferences.saveFirstVisionTalkReceiveTime(result.getVisionTalkVipReceiveTime())
                        var alertMsg: String
                        // The activity must be unexpired and successful: with an exchanged VIP the
                        // message names both benefits and the VIP is activated locally, without
                        // one the user is told to log in; any other case posts the activity-error
                        // message.
                        if (!result.isActivityExpire() && result.hasSuccess()) {
                            if (result.isExchangeVip()) {
                                alertMsg = "您已成功领取慧读权益和星光少儿会员权益"
                                BloomPreferences.activateBloomVip()
                            } else {
                                alertMsg = "您已成功领取慧读权益，请完成登录领取星光少儿权益"
                            }
                            // A prompt stays pending on a first bind or a missing exchange; e.g.
                            // isFirstBindDevice false with isExchangeVip true gives false.
                            BloomHelper.setLoginPromptPending(result.isFirstBindDevice() || !result.isExchangeVip())
                            mBindVipCDKeyStateLiveData.postValue(LiveDataWrapper.success(alertMsg))
                        } else {
                            BloomHelper.setLoginPromptPending(true)
                            mBindVipCDKeyStateLiveData.postValue(LiveDataWrapper.success("活动异常，请联系客服处理。"))
                        }
                    }
                })
        addSubscription(subscription)
    }

    /**
     * 查询Bloom设备UUID
     */
    private fun queryHuaweiBloomUUID(context: Context, callback: (String?) -> Unit) {
        // Turns the two-method callback into one nullable result, with null on failure.
        mBloomUUIDViewModel.getHuaweiBloomUUID(context, object : BloomDeviceViewModel.BloomUUIDCallback {
            override fun onFailure(message: String?) {
                JaltalorLog.debug(TAG, "queryBloomDeviceId onFailure() called with: message = $message")
                callback(null)
            }

            override fun onSuccess(deviceId: String) {
                JaltalorLog.debug(TAG, "queryBloomDeviceId onSuccess: deviceId = $deviceId")
                callback(deviceId)
            }

        })
    }

    /**
     * Unsubscribes and empties the set without dropping it.
     */
    private fun removeSubscription() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription!!.clear()
        }
    }


    /**
     * Fetches the config only when no voice zip name is stored, through a new BloomConfigViewModel
     * on each call.
     */
    private fun updateBloomConfig() {
        val bloomVoiceZipName = BloomPreferences.getVoiceZipUrlName()
        JaltalorLog.debug(TAG, "updateBloomConfig: bloomVoiceZipName isEmpty = ${TextUtils.isEmpty(bloomVoiceZipName)}")
        if (TextUtils.isEmpty(bloomVoiceZipName)) {
            BloomConfigViewModel().getBloomConfig()
        }
    }


    /**
     * Public entry that reports only whether a UUID was obtained.
     */
    fun getHuaweiBloomUUID(context: Context) {
        queryHuaweiBloomUUID(context) {
            if (it.isNullOrEmpty()) {
                mHuaweiUUIDLiveData.postValue(LiveDataWrapper.error())
            } else {
                mHuaweiUUIDLiveData.postValue(LiveDataWrapper.success())
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        removeSubscription()
    }

    /**
     * 查询VIP兑换码激活状态
     * 500毫秒之内只请求一次
     */
    fun queryBindVipCDKeyState(activity: Activity) {
        JaltalorLog.debug(TAG, "queryBindVipCDKeyState: mLastRequestBindVipCDKeyTime = $mLastRequestBindVipCDKeyTime")
        // E.g. last accepted at 1000 ms: a call at 1400 (gap 400 < 500) is dropped, and a call at
        // 1500 goes ahead; while the value is 0, calls always pass.
        if (mLastRequestBindVipCDKeyTime > 0 && System.currentTimeMillis() - mLastRequestBindVipCDKeyTime < 500) {
            return
        }
        mLastRequestBindVipCDKeyTime = System.currentTimeMillis()
        // The config refresh runs even when queryBloomDeviceId will later return early.
        updateBloomConfig()
        queryBloomDeviceId(activity)
    }

    companion object {
        internal const val TAG = "BloomVipViewModel"

        /**
         * 登录或注册成功后领取VIP
         */
        @JvmStatic
        fun bloomVipActivatedFlatMap(uid: String): Func1<BaseResult, Observable<BaseResult>> {
            // The incoming BaseResult is ignored; the login prompt flag is cleared first on every
            // path.
            return Func1<BaseResult, Observable<BaseResult>> {
                BloomHelper.setLoginPromptPending(false)
                // On a non-Bloom device, with the VIP already activated or with no stored UUID, it
                // returns an Observable built from a new BaseResult and makes no request.
                if (!BloomHelper.isBloomDevice() || BloomPreferences.isBloomVipActivated() || BloomPreferences.isBloomUuidEmpty()) {
                    Observable.create { BaseResult() }
                } else {
                    val activityId = if (BloomHelper.isBloomForced()) {
                        "29xkmd9d"
                    } else {
                        "okm6iyhu"
                    }
                    BloomHttpClient.mBloomApi.vipActivated(activityId, BloomPreferences.getBloomUuid(), "child_pad_dcs", uid).flatMap { result ->
                        JaltalorLog.debug(TAG, "vipActivated call() called with: t = ${result.getCode()}")
                        // Code 0 counts as success: it marks the VIP prompt pending and activates
                        // the VIP locally, and the server result is passed on unchanged in every
                        // case.
                        if (result.getCode() == 0) {
                            BloomHelper.setVipPromptPending(true)
                            BloomPreferences.activateBloomVip()
                        }
                        Observable.create { result }
                    }
                }
            }
        }
    }
}
