/*
 * Hosts a vision-talk child fragment built by BloomHelper and gives it a VisionTalkProvider
 * through which the child reports loading results, opens URIs and reads the user id, app key and
 * player handle. The child registers a FragmentLifecycle through that provider, and each pause,
 * resume, start and stop of this fragment's view is forwarded to it, along with a resume after
 * every retry. A player handle delivered by playerHelper is stored and paused at once. Every
 * resume and pause reports a trace event whose extValue is "normal", or "link" once BloomHelper
 * has flagged support, and each resume then clears that flag.
 */
package com.ximalaya.ting.kid.fragment

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.BaseParamsProvider
import com.jaltalor.platform.utils.JaltalorLog
import com.ximalaya.ting.kid.MainActivity
import com.ximalaya.ting.kid.baseutils.firework.IFireworkSupport
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper
import com.ximalaya.ting.kid.huawei.support.bloom.VisionTalkProvider
import com.ximalaya.ting.kid.network.SchemaController
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.util.QrCodeUtils
import com.miroria.pad.tingkid.R

class BloomFragment  : SlideTitleFragment(), IFireworkSupport {

    override fun supportFirework(): Boolean {
       return false
    }

    private var playerHandle: PlayerHandle? = null
    /**
     * Stays null until the child calls setFragmentLifecycle, so lifecycle events before that are
     * dropped.
     */
    private var fragmentLifecycle: VisionTalkProvider.FragmentLifecycle? = null
    /**
     * Changes to "link" on a resume that sees the BloomHelper flag set and never goes back, so
     * later pauses and resumes of this instance keep reporting "link".
     */
    private var extValue = "normal"

    private val visionTalkCallback = object : VisionTalkProvider {
        // Returns the current tab name only when the previous fragment is a MainFragment; a
        // missing or different previous fragment gives "".
        override fun getSelectedTabUriPath() = previousFragment?.run {
            if (this is MainFragment) {
                return@run this.currentTabName
            }
            return@run ""
        } ?: ""

        // Goes through onRetry, so the child also receives a fresh resume event after the base
        // retry runs.
        override fun prepareLoadingData() {
            onRetry()
        }

        override fun openUri(uri: Uri) {
            SchemaController.jump(activity, uri.toString())
        }

        override fun notifyLoadingDataComplete() {
            showContent()
        }

        override fun notifyLoadingDataError(throwable: Throwable) {
            showErrorFor(throwable)
        }

        override fun notifyNetworkError() {
            showNetworkError()
        }

        // Falls back to 0 when there is no account service or no current account.
        override fun getUserId(): Long = accountService?.run {
            return@run currentAccount?.id ?: 0L
        } ?: 0L

        override fun isCovered() = isViewStopped

        override fun generateQRCode(content: String) = QrCodeUtils.generateQrCode(content, 200)

        override fun setFragmentLifecycle(fragmentLifecycle: VisionTalkProvider.FragmentLifecycle) {
            this@BloomFragment.fragmentLifecycle = fragmentLifecycle
        }

        override fun getAppKey() = BaseParamsProvider.getAppKey()

        override fun getPlayerHandle() = playerHandle


        // Only a MainActivity host has its pendingSourceType reset; other hosts are left
        // untouched.
        override fun clearPageStrategyCode() {
            if (activity is MainActivity) {
                (activity as MainActivity).pendingSourceType = 0
            }
        }
    }


    override fun onRetry() {
        super.onRetry()
        fragmentLifecycle?.onFragmentResumeView()
    }

    /**
     * Read when the page enters, before onResumeView clears the flag, so a flagged entry gets no
     * enter animation.
     */
    override fun hasEnterAnimation() = !BloomHelper.isBloomSupported()

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(logTag, "onDestroyView() called")
    }

    override fun onPauseView() {
        super.onPauseView()
        TraceReporter.reportTraceEvent(TraceEvent.BLOOM_VISION_TALK, Pair("extValue", extValue))
        Log.d(logTag, "onPauseView() called")
        fragmentLifecycle?.onFragmentPauseView()
    }

    override fun onResumeView() {
        super.onResumeView()
        if(BloomHelper.isBloomSupported()){
            extValue = "link"
        }
        TraceReporter.reportTraceEventCode(TraceEvent.BLOOM_VISION_TALK, Pair("extValue", extValue))
        // Cleared after extValue has been decided, so the flag only affects the first resume after
        // it was set.
        BloomHelper.setBloomSupported(false)
        Log.d(logTag, "onResumeView() called")
        fragmentLifecycle?.onFragmentResumeView()
    }

    override fun onStartView() {
        super.onStartView()
        Log.d(logTag, "onStartView() called")
        fragmentLifecycle?.onFragmentStartView()
    }

    override fun onStopView() {
        super.onStopView()
        Log.d(logTag, "onStopView() called")
        fragmentLifecycle?.onFragmentStopView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val visionTalkFragment = BloomHelper.createVisionTalkFragment(visionTalkCallback)
        // The handle may be null, in which case nothing is paused. Otherwise playback is paused as
        // soon as the handle arrives.
        tingApplication.playerHelper.addListener {
            playerHandle = it
            it?.pause()
        }

        JaltalorLog.debug(logTag, "onViewCreated: visionTalkFragment $visionTalkFragment")
        // With no child to host, the network error view is shown instead.
        if (visionTalkFragment == null) {
            showNetworkError()
        } else {
            childFragmentManager.beginTransaction().run {
                add(R.id.fl_bloom_content, visionTalkFragment)
                // commitAllowingStateLoss lets the child be added even if the state has already
                // been saved, at the cost of losing the transaction on restore.
                commitAllowingStateLoss()
            }
        }
    }


    override fun shouldShowLoading(): Boolean{
        return   false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_bloom
    }

    override fun isChildFragment(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun getPlayerGravity(): Int {
        return 3
    }

}
