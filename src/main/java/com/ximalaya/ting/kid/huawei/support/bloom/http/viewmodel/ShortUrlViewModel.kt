/*
 * Turns a long URL string into a short one. It checks the ShortUrlSpUtil cache before asking the
 * server, and caches each successful answer under the same input string. A single
 * SimpleSubscriptionEnable tracks the request, and it is cleared both before each new request and
 * by destroySubscription.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel

import android.text.TextUtils
import com.jaltalor.platform.utils.AppContext
import com.jaltalor.rxcore.common.CommonObserver
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable
import com.ximalaya.ting.kid.huawei.support.bloom.dialog.ShortUrlSpUtil
import com.ximalaya.ting.kid.huawei.support.bloom.http.BloomHttpClient
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.ShortUrlResult

class ShortUrlViewModel {
    private val mSimpleSubscriptionEnable = SimpleSubscriptionEnable()

    interface ShortUrlCallback {
        fun onSuccess(shortUrl: String)
        fun onFailure(msg: String)
    }

    fun getShortUrl(content: String, callback: ShortUrlCallback) {

        val spUtil = ShortUrlSpUtil.getInstanceWithContext(AppContext.get())

        val shortUrl = spUtil.getShortUrl(content)
        // A cache hit calls onSuccess synchronously, before getShortUrl returns, and makes no
        // request.
        if (!TextUtils.isEmpty(shortUrl)) {
            callback.onSuccess(shortUrl)
            return
        }

        // The earlier request's subscription is cleared before the new one is added, so only the
        // latest request stays registered.
        mSimpleSubscriptionEnable.destroySubscription()
        val subscription = BloomHttpClient.mBloomApiXXM
                .getShortUrl(content)
                .subscribeOnMainUI(object : CommonObserver<ShortUrlResult>() {

                    override fun onError(message: String) {
                        callback.onFailure(message)
                    }

                    override fun onNext(result: ShortUrlResult) {
                        if (!result.hasSuccess()) {
                            callback.onFailure(result.msg)
                            return
                        }
                        // The result is cached before the callback, so a repeat call with the same
                        // content is answered by the cache check above.
                        spUtil.putShortUrl(content, result.shortUrl)
                        callback.onSuccess(result.shortUrl)
                    }
                })
        mSimpleSubscriptionEnable.addSubscription(subscription)
    }

    fun destroySubscription() {
        mSimpleSubscriptionEnable.destroySubscription()
    }
}
