/*
 * Finds an id for the Bloom device and caches it in BloomPreferences so that later calls answer at
 * once. getHuaweiBloomUUID is the only entry point. Results reach the caller only through the
 * optional BloomUUIDCallback. The callback fires synchronously in the cached and forced cases, and
 * later on the main thread when the provider is queried.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.jaltalor.platform.utils.AppContext
import com.jaltalor.platform.utils.DeviceIdUtil
import com.jaltalor.rxcore.Observable
import com.jaltalor.rxcore.common.CommonObserver
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper
import com.ximalaya.ting.kid.huawei.support.bloom.BloomPreferences

class BloomDeviceViewModel {

    private val TAG = "BloomDeviceViewModel"

    /**
     * These are the Bundle keys and the success value that the provider reply is matched against,
     * so they must match what the provider writes.
     */
    private val ARG_RESULT = "result"
    private val ARG_DEVICE_ID = "deviceId"
    private val ARG_MESSAGGE = "message"
    private val RESULT_SUCCESS = "success"

    /**
     * In the provider path, onSuccess always receives a non-empty id. onFailure may receive null
     * when the provider sends no message.
     */
    interface BloomUUIDCallback {
        fun onSuccess(deviceId: String)
        fun onFailure(message: String?)
    }

    /**
     * Resolves the id in this order: saved value, then the local device id when Bloom is forced,
     * then the kid pad server provider. Async results arrive through subscribeOnMainUI.
     */
    fun getHuaweiBloomUUID(context: Context, callback: BloomUUIDCallback?) {

        val cacheBloomUuid = BloomPreferences.getBloomUuid()
        // An empty saved string counts as absent, so a blank id never ends the lookup early.
        if (!TextUtils.isEmpty(cacheBloomUuid)) {
            callback?.onSuccess(cacheBloomUuid)
            return
        }

        if (BloomHelper.isBloomForced()) {
            val deviceId = DeviceIdUtil.getInstance(AppContext.get()).getDeviceId()
            // The id is saved before the callback, so the next call returns from the cache check
            // above.
            BloomPreferences.setBloomUuid(deviceId)
            callback?.onSuccess(deviceId)
            return
        }

        // Asks the kid pad server's content provider for the device id
        val getDeviceIdRxOb = Observable.create<Bundle> {
            val uri = Uri.parse("content://com.huawei.kidpadserver.deviceInfoProvider")
            // This call runs inside the observable and is not made until subscribeOnMainUI
            // subscribes. The Bundle it returns is what onNext receives.
            val bundle = context.contentResolver.call(uri, "getDeviceId", null, null)
            bundle
        }

        getDeviceIdRxOb.subscribeOnMainUI(object : CommonObserver<Bundle>() {

            override fun onError(message: String?) {
                Log.d(TAG, "onError() called with: message = $message")
                callback?.onFailure(message)
            }

            override fun onNext(bundle: Bundle?) {

                bundle?.apply {
                    val result = getString(ARG_RESULT)
                    val deviceId = getString(ARG_DEVICE_ID)
                    val message = getString(ARG_MESSAGGE)

                    // Both a success result and a non-empty id are required. A success reply
                    // without an id goes to onFailure with the provider's message.
                    if (RESULT_SUCCESS == result && !TextUtils.isEmpty(deviceId)) {
                        // The emptiness check above guarantees that the non-null assertion holds.
                        BloomPreferences.setBloomUuid(deviceId!!)
                        callback?.onSuccess(deviceId)
                    } else {
                        callback?.onFailure(message)
                    }
                    Log.d(TAG, "getHuaweiBloomUUID() called $result $deviceId $message")
                } ?: callback?.onFailure(ARG_MESSAGGE)
            }

        })
    }

}
