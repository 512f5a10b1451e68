/*
 * Wraps app-wide SharedPreferencesUtil reads and writes for Bloom data under fixed string keys.
 * The Bloom UUID is cached in memory; setBloomUuid writes both the cache and storage, and
 * getBloomUuid loads storage only while the cache is empty. updateVoiceZip downloads the voice zip
 * only when the URL's encoded name differs from the stored one. The stored name is written after a
 * successful download. cacheGifFloatImage stores the local path of a downloaded image only if the
 * file exists afterward.
 */
package com.ximalaya.ting.kid.huawei.support.bloom

import android.text.TextUtils
import com.jaltalor.platform.utils.AppContext as AppInstance
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil
import com.ximalaya.ting.kid.huawei.support.bloom.dialog.FileDownUtil
import java.io.File

object BloomPreferences {

    /**
     * An empty value means not yet loaded from storage, not necessarily that no UUID exists.
     */
    private var bloomUuid = ""

    @JvmStatic
    fun isBloomUuidEmpty(): Boolean = getBloomUuid().isEmpty()

    fun updateVoiceZip(voiceUrl: String) {
        if (TextUtils.isEmpty(voiceUrl)) return
        // The stored name has spaces stripped before it is compared with the encoded URL.
        val voiceName = getVoiceZipUrlName().replace(" ", "")
        val fileNameForBase64 = FileDownUtil.encodeUrl(voiceUrl)
        // A match means this URL was already downloaded, so no download starts.
        if (fileNameForBase64 == voiceName) {
            return
        } else {
            // The name is saved only inside onSuccess, so a failed download leaves the old name
            // and the next call retries.
            FileDownUtil.downloadVoice(voiceUrl, onSuccess = {
                //存储下载文件的名字
                saveString("BLOOM_VOICE_ZIP_URL_NAME", fileNameForBase64)
            })
        }
    }

    /**
     * 缓存图片
     */
    fun cacheGifFloatImage(url: String) {
        FileDownUtil.downloadFloatImage(url,
            onSuccess = {
                val fileName = url.substring(url.lastIndexOf("/"))
                val file = File(FileDownUtil.getFloatGifDir().toString() + File.separator + fileName)
                if (file.exists()) {
                    file.absolutePath
                    saveString("GIF_FLOAT_IMAGE_URL", file.absolutePath)
                }
            },
            onFail = {}
        )
    }

    fun saveString(key: String, value: String) {
        SharedPreferencesUtil.getInstance(AppInstance.get())
            .saveString(key, value)
    }

    fun saveGifFloatLinkUrl(url: String) {
        saveString("GIF_FLOAT_LINK_URL", url)
    }

    fun saveFirstVisionTalkReceiveTime(time: Long) {
        SharedPreferencesUtil.getInstance(AppInstance.get())
            .saveLong("FIRST_VISION_TALK_RECEIVE_TIME", time)
    }

    fun setBloomUuid(bloomUUId: String) {
        // Cache and storage are updated together, so later getBloomUuid calls return this value
        // without a storage read.
        bloomUuid = bloomUUId
        saveString("HUAWEI_BLOOM_UUID", bloomUUId)
    }

    fun getVoiceZipUrlName(): String {
        return getString("BLOOM_VOICE_ZIP_URL_NAME")
    }

    /**
     * Only ever sets true; no method here clears the activated state.
     */
    fun activateBloomVip() {
        SharedPreferencesUtil.getInstance(AppInstance.get())
            .saveBoolean("BLOOM_VIP_ACTIVATED_STATE", true)
    }

    fun isBloomVipActivated():Boolean{
        return SharedPreferencesUtil.getInstance(AppInstance.get()).getBoolean("BLOOM_VIP_ACTIVATED_STATE",false)
    }

    fun setShowGifFloat(b: Boolean) {
        saveBoolean2("SHOW_GIF_FLOAT", b)
    }

    fun setShowBloomAlbumRecommend(b: Boolean) {
        saveBoolean2("SHOW_BLOOM_ALBUM_RECOMMEND", b)
    }

    fun setShowBloomRecognizeBookRecommend(b: Boolean) {
        saveBoolean2("SHOW_BLOOM_RECOGNIZE_BOOK_RECOMMEND", b)
    }

    fun setShowBloomVip(b: Boolean) {
        saveBoolean2("SHOW_BLOOM_VIP", b)
    }

    fun saveBoolean2(key: String, b: Boolean) {
        SharedPreferencesUtil.getInstance(AppInstance.get()).saveBoolean(key, b)
    }

    /**
     * Returns 0 when no receive time has been saved.
     */
    fun getFirstVisionTalkReceiveTime(): Long = SharedPreferencesUtil.getInstance(AppInstance.get())
        .getLong("FIRST_VISION_TALK_RECEIVE_TIME", 0)

    // 内存中没有时从本地存储读取并缓存
    @JvmStatic
    fun getBloomUuid(): String {
        // If storage also holds an empty UUID, the cache stays empty and storage is read again on
        // every call.
        if (bloomUuid.isEmpty()) {
            bloomUuid = getString("HUAWEI_BLOOM_UUID")
        }
        return bloomUuid
    }

    fun getString(key: String): String {
        return SharedPreferencesUtil.getInstance(AppInstance.get()).getString(key)
    }


}
