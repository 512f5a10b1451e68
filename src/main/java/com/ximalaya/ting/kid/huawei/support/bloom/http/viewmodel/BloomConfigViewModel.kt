/*
 * Fetches the Bloom feature config through BloomHttpClient.mBloomApiXXM and writes its fields into
 * BloomPreferences, where other code reads them back. getBloomConfig starts the request, and
 * onNext does all the work. Before saving, onNext turns a null config, a null gif section or any
 * null string into false or an empty string. So on each successful reply every key below gets a
 * value, except the voice zip. A reply without success, or an error, leaves the stored values as
 * they were.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel

import com.jaltalor.rxcore.common.CommonObserver
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper
import com.ximalaya.ting.kid.huawei.support.bloom.BloomPreferences
import com.ximalaya.ting.kid.huawei.support.bloom.http.BloomHttpClient
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BloomConfigResult

class BloomConfigViewModel {

    /**
     * Nothing is returned, so callers see the outcome only through what BloomPreferences holds
     * afterwards.
     */
    fun getBloomConfig() {

        val mBloomApiXXM = BloomHttpClient.mBloomApiXXM
        mBloomApiXXM.getBloomConfig().subscribeOnMainUI(object :
                CommonObserver<BloomConfigResult>() {

            override fun onError(message: String?) {
            }

            override fun onNext(result: BloomConfigResult) {
                // Returning here keeps the previously saved values, because none of the saves
                // below run for a failed reply.
                if (!result.hasSuccess()) {
                    return
                }
                val bean = result.config

                // These are declared as vals without initializers, so the compiler requires both
                // branches below to assign each one exactly once. A new field must be assigned in
                // both branches.
                val isShowBloomVip: Boolean
                val isShowBloomAlbumRecommend: Boolean
                val isShowBloomRecognizeBookRecommend: Boolean
                val isShowBloomGifFloat: Boolean
                val bloomGifFloatIcon: String
                val bloomGifFloatUrl: String
                val bloomPosterCoverUrl: String
                val bloomPosterOpenUrl: String
                val bloomMenuItemName: String
                val bloomMenuItemOpenUrl: String
                val showBloomServiceStatement: Boolean
                val bloomVipIconUrl: String
                val bloomBookReportUrl: String
                val bloomVipOpenUrl: String

                // A missing config resets every flag to false and every string to empty, and the
                // saves below then write those over the older values. For example, a null bean
                // stores an empty BLOOM_VIP_ICON_URL. The VIP flag is still saved as true if Bloom
                // is forced.
                if (bean == null) {
                    isShowBloomVip = false
                    isShowBloomAlbumRecommend = false
                    isShowBloomRecognizeBookRecommend = false
                    isShowBloomGifFloat = false
                    bloomGifFloatIcon = ""
                    bloomGifFloatUrl = ""
                    bloomPosterCoverUrl = ""
                    bloomPosterOpenUrl = ""
                    bloomMenuItemName = ""
                    bloomMenuItemOpenUrl = ""
                    bloomVipIconUrl = ""
                    bloomVipOpenUrl = ""
                    bloomBookReportUrl = ""
                    showBloomServiceStatement = false
                } else {
                    isShowBloomVip = bean.isShowBloomVip
                    showBloomServiceStatement = bean.isShowBloomServiceStatement
                    isShowBloomAlbumRecommend = bean.isShowBloomAlbumRecommend
                    isShowBloomRecognizeBookRecommend = bean.isShowBloomRecognizeBookRecommend
                    // gifConfig is a nested object with its own null check. When it is absent, the
                    // float is turned off and its icon and link become empty.
                    if (bean.gifConfig == null) {
                        isShowBloomGifFloat = false
                        bloomGifFloatIcon = ""
                        bloomGifFloatUrl = ""
                    } else {
                        isShowBloomGifFloat = bean.gifConfig.isShowBloomGifFloat
                        bloomGifFloatIcon = bean.gifConfig.bloomGifFloatIcon ?: ""
                        bloomGifFloatUrl = bean.gifConfig.bloomGifFloatUrl ?: ""
                    }
                    bloomPosterCoverUrl = bean.bloomPosterCoverUrl ?: ""
                    bloomPosterOpenUrl = bean.bloomPosterOpenUrl ?: ""
                    bloomMenuItemName = bean.bloomMenuItemName ?: ""
                    bloomMenuItemOpenUrl = bean.bloomMenuItemOpenUrl ?: ""
                    bloomVipIconUrl = bean.bloomVipIconUrl ?: ""
                    bloomVipOpenUrl = bean.bloomVipOpenUrl ?: ""
                    bloomBookReportUrl = bean.bloomBookReportUrl ?: ""
                    // This only runs when a config arrived, so a null config leaves the voice zip
                    // setting unchanged.
                    BloomPreferences.updateVoiceZip(bean.bloomVoiceZipUrl ?: "")
                }
                // These saves happen after both branches, so an empty string replaces an older
                // value whenever the server omits a field.
                BloomPreferences.saveString("BLOOM_VIP_ICON_URL", bloomVipIconUrl)
                BloomPreferences.saveString("BLOOM_VIP_OPEN_URL", bloomVipOpenUrl)
                BloomPreferences.saveString("BLOOM_BOOK_REPORT_URL", bloomBookReportUrl)
                BloomPreferences.saveString("BLOOM_POSTER_COVER_URL", bloomPosterCoverUrl)
                BloomPreferences.saveString("BLOOM_POSTER_OPEN_URL", bloomPosterOpenUrl)
                BloomPreferences.saveString("BLOOM_MENU_ITEM_NAME", bloomMenuItemName)
                BloomPreferences.saveString("BLOOM_MENU_ITEM_OPEN_URL", bloomMenuItemOpenUrl)
                BloomPreferences.saveBoolean2("SHOW_BLOOM_SERVICE_STATEMENT", showBloomServiceStatement)

                // When Bloom is forced, these three flags are always saved as true whatever the
                // server sent. The gif float below follows the server value only.
                BloomPreferences.setShowBloomVip(isShowBloomVip || BloomHelper.isBloomForced())

                BloomPreferences.setShowBloomAlbumRecommend(isShowBloomAlbumRecommend || BloomHelper.isBloomForced())

                BloomPreferences.setShowBloomRecognizeBookRecommend(isShowBloomRecognizeBookRecommend || BloomHelper.isBloomForced())

                BloomPreferences.setShowGifFloat(isShowBloomGifFloat)

                // The icon and the link are passed on even when they are empty, the same as the
                // string keys above.
                BloomPreferences.cacheGifFloatImage(bloomGifFloatIcon)

                BloomPreferences.saveGifFloatLinkUrl(bloomGifFloatUrl)
            }
        })
    }

}
