/*
 * Stores two per-account markers in AccountStorage: the day the enter animation last played and
 * whether the first-meet video was shown. It also supplies the video address and JavaScript bridge
 * strings. isEnterAnimPlayedToday compares today's yyyy-MM-dd string with the saved one, so it
 * only turns true after saveEnterAnimDate runs that day.
 */
package com.ximalaya.ting.kid.container.accompany

import com.talreto.common.android.lib.util.DateFormatter
import com.ximalaya.ting.kid.util.AccountStorage

object AccompanyUtils {

    fun isEnterAnimPlayedToday(): Boolean {
        val savedDate: String? =
            AccountStorage.decode("save_bobo_enter_anim_state", String::class.java)
        val currentDate: String =
            DateFormatter.formatNow("yyyy-MM-dd")
        return currentDate == savedDate
    }

    fun isBoBoVideoShown(): Boolean {
        // An unset flag reads as false, so the video counts as not shown until markBoBoVideoShown
        // runs.
        return AccountStorage.decode("is_show_bo_bo_video", Boolean::class.java)
            ?: false
    }

    fun getVideoUrl() = "https://cdn.example/storages/video/first_meet.mp4"

    fun saveEnterAnimDate() {
        AccountStorage
            .encode(
                "save_bobo_enter_anim_state",
                DateFormatter.formatNow("yyyy-MM-dd")
            )
    }

    fun markBoBoVideoShown() {
        AccountStorage.encode("is_show_bo_bo_video", true)
    }

    fun setPending(isPending: Boolean) {

    }

    fun buildNativeCall(method: String, params: String = ""): String {
        // For example, buildNativeCall("pageDidShow") gives
        // "javascript:window.nativeCallBack.pageDidShow('')".
        return "javascript:window.nativeCallBack.$method('$params')"
    }
}
