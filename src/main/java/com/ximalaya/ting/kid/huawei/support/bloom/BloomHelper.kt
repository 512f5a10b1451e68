/*
 * Groups Bloom-related helpers: device detection by brand and model, reflective creation of the
 * vision-talk fragment, reflective SDK initialisation, and channel filtering. It also holds three
 * in-memory flags (supported, VIP prompt pending, login prompt pending) behind getters and
 * setters. The BloomPrompts functions read the pending flags and clear them. None of these flags
 * are persisted, so each starts as false in a new process.
 */
package com.ximalaya.ting.kid.huawei.support.bloom

import android.app.Application
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.SystemProperties
import com.ximalaya.ting.kid.huawei.support.bloom.constant.HuaweiBloomConstant.HuaweiBloomChannel
import com.ximalaya.ting.kid.huawei.support.bloom.fragment.BaseVisionTalkFragment

object BloomHelper {

    // 为true时所有设备都视为bloom设备
    fun isBloomForced(): Boolean = false

    /**
     * Plain in-memory flag, false until setBloomSupported is called.
     */
    private var bloomSupported = false

    // true代表需要显示vip领取成功弹窗。
    private var vipPromptPending = false

    // true表示需要显示登陆需要领取vip
    private var loginPromptPending = false

    //是否是bloom设备
    @JvmStatic
    fun isBloomDevice(): Boolean {
        val brand = Build.BRAND
        Logger2.i("HuaweiBloomHelper", "isBloomDevice: BRAND $brand")
        val MODEL = Build.MODEL
        Logger2.i("HuaweiBloomHelper", "isBloomDevice: MODEL $MODEL")

        // isBloomForced returns false, so the result rests on the brand and model test below.
        if (isBloomForced()) {
            return true
        }
        // Exact, case-sensitive match: brand must equal "HUAWEI" and the model one of the two
        // listed strings; a lowercase brand fails here, unlike in isHuaweiDevice.
        return "HUAWEI" == brand && ("MLB-00" == MODEL || "BLM-00" == MODEL)
    }

    /**
     * 创建Bloom视觉说版本 视觉说fragement
     */
    fun createVisionTalkFragment(visionTalkProvider: VisionTalkProvider): Fragment? {
        return try {
            // Loaded by name at run time, so builds without this class fall into the catch and
            // return null.
            val clazz = Class.forName("com.ximalaya.ting.vt.fragment.BloomVisionTalkFragment")
            // newInstance needs a public no-argument constructor; a class of the wrong type throws
            // ClassCastException, which the catch also handles.
            val fragment: BaseVisionTalkFragment = clazz.newInstance() as BaseVisionTalkFragment
            // The provider is bound before returning, so callers receive a fragment that is ready
            // to attach.
            fragment.bindProvider(visionTalkProvider)
            fragment
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun initVisionTalk(application: Application, visionTalkInitConfig: VisionTalkInitConfig) {
        Logger2.i("HuaweiBloomHelper", "init() called with: application = $application")
        try {
            val clazz = Class.forName("com.ximalaya.ting.vt.VisionTalkSDK")
            // Calls the static getInstance (hence invoke with a null receiver), then casts the
            // result to IVisionTalkInit; any failure is printed and initialisation is skipped.
            val method = clazz.getMethod("getInstance")
            val instance = method.invoke(null)
            (instance as IVisionTalkInit).init(application, visionTalkInitConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *
     * 1、传入"hdHuawei"时，如果是bloom设备，返回Bloom专用的渠道，否则原样返回。
     * 2、其它营销渠道，会原样返回。
     */
    fun filterBloomChannels(channel: String, channels: Array<String>?): Array<String>? {
        // Only "hdHuawei" can be swapped: on a Bloom device it yields the Bloom channel array,
        // otherwise the passed array, which may be null, comes back unchanged.
        return if ("hdHuawei" == channel) {
            if (BloomHelper.isBloomDevice()) {
                HuaweiBloomChannel.getBloomChannels()
            } else {
                channels
            }
        } else {
            channels
        }
    }

    fun isBloomSupported(): Boolean {
        return bloomSupported
    }

    fun setBloomSupported(supported: Boolean) {
        bloomSupported = supported
    }

    fun isVipPromptPending(): Boolean {
        return vipPromptPending
    }

    fun setVipPromptPending(pending: Boolean) {
        vipPromptPending = pending
    }

    fun isLoginPromptPending(): Boolean {
        return loginPromptPending
    }

    fun setLoginPromptPending(pending: Boolean) {
        loginPromptPending = pending
    }

    // 华为手机判断
    fun isHuaweiDevice(): Boolean {

        // Any one check is enough: manufacturer or brand compared ignoring case, e.g. brand
        // "honor" matches, or a non-empty EMUI version system property.
        return Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) ||
                Build.BRAND.equals("HUAWEI", ignoreCase = true) ||
                Build.BRAND.equals("HONOR", ignoreCase = true) ||
                !TextUtils.isEmpty(
                    SystemProperties
                        .get(
                            "ro.build.version.emui",
                            ""
                        )
                )
    }

}
