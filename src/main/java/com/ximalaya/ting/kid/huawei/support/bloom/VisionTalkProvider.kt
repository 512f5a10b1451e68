/*
 * Host-side contract for a vision talk feature: loading start, completion and error notices,
 * network errors, cover state, player and URI access, the selected tab path, user id and app key,
 * and QR code bitmaps.
 */
package com.ximalaya.ting.kid.huawei.support.bloom

import android.graphics.Bitmap
import android.net.Uri

import com.ximalaya.ting.kid.playerservice.PlayerHandle

interface VisionTalkProvider {
    fun prepareLoadingData()

    fun notifyLoadingDataComplete()

    fun notifyLoadingDataError(throwable: Throwable)

    fun notifyNetworkError()

    fun isCovered(): Boolean

    fun getPlayerHandle(): PlayerHandle?

    fun openUri(uri: Uri)

    fun getSelectedTabUriPath(): String?

    fun clearPageStrategyCode()

    fun setFragmentLifecycle(fragmentLifecycle: FragmentLifecycle)

    fun getUserId(): Long

    fun getAppKey(): String

    fun generateQRCode(content: String): Bitmap

    /**
     * Start, resume, pause and stop view callbacks, which the host receives through
     * setFragmentLifecycle.
     */
    interface FragmentLifecycle {
        fun onFragmentStartView()
        fun onFragmentResumeView()
        fun onFragmentPauseView()
        fun onFragmentStopView()
    }
}
