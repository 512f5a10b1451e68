/*
 * Hosts the companion web page in a WebView, with a two-stage loading bar and a first-meet video
 * shown over it once. Loading runs from 5 to 90 percent on view creation. The base page's
 * hideLoadingView2 call then drives it from 90 to 100, and only at the end is the real loading
 * view hidden and the page audio started. Page audio and pageDidShow/pageDidHide notices go to the
 * page through JavaScript on resume and pause. isDialogShowing holds back audio while the video is
 * open, until the shared Flag LiveData reports that it closed.
 */
package com.ximalaya.ting.kid.container.accompany

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talreto.common.android.lib.util.FragmentNavigator
import com.ximalaya.ting.kid.baseutils.LogUtil
import com.talreto.common.android.lib.util.ResourceHelper
import com.ximalaya.ting.kid.common.StoreViewModelHolder
import com.ximalaya.ting.kid.fragment.WebPageFragment
import com.ximalaya.ting.kid.trace.BoboTracker
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack
import com.miroria.pad.tingkid.R

class CocosAccompanyFragment : WebPageFragment() {

    private var loadingGroup2: View? = null
    private var backView: View? = null
    private var loadingProgress: ProgressBar? = null
    private var contentView2: View? = null
    private var loadingText: TextView? = null
    private var backgroundView: ImageView? = null
    private var webViewContainer: FrameLayout? = null

    /**
     * True from when the first-meet video is added until the Flag observer sees it closed; while
     * true, playCocosAudioIfNeeded does nothing.
     */
    private var isDialogShowing = false

    /**
     * Immersive unless the app player's current media is a ConcreteTrack.
     */
    override fun isImmersive() = playerHandle.currentMedia !is ConcreteTrack

    override fun getContentLayoutId(): Int = R.layout.fragment_web_view_cocos

    override fun getPlayerGravity(): Int = Gravity.LEFT

    override fun isTitleBarEnabled(): Boolean = false

    /**
     * Hiding is delayed: the final progress animation runs first, and startAccompany calls the
     * base hide when it ends.
     */
    override fun hideLoadingView2() {
        animateProgressToEnd()
    }

    override fun getPageParams(): String {
        // Falls back to "10" when no page source argument was passed.
        return arguments?.getString("arg_page_source") ?: "10"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPauseView() {
        super.onPauseView()
        LogUtil.log(logTag, "onPauseView")
        pauseCocosAudio()
        execPageDidHide()
    }

    override fun onResumeView() {
        super.onResumeView()
        LogUtil.log(logTag, "onResumeView")
        playCocosAudioIfNeeded()
        execPageDidShow()
    }

    private fun animateProgressToEnd() {
        // Only acts while loading is shown, so a repeat call after loading is hidden starts no
        // second animation and no second audio start.
        if (!isLoadingVisible()) {
            return
        }
        loadingProgress?.let { progressBar ->
            // 从90%到100%，使用加速动画，过渡时间20ms
            val animator = ObjectAnimator.ofInt(progressBar, "progress", 90, 100)
            animator.interpolator = AccelerateInterpolator()
            animator.duration = 20L

            // 添加动画结束监听器，确保动画完成后再执行操作
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 进度条到达100%时，再进行跳转
                    if (activity != null) {
                        startAccompany()
                    }
                }
            })

            animator.start()
        }
    }

    private fun pauseCocosAudio() {
        LogUtil.log(logTag, "doPauseCocosAudio")
        // 通过 js 来暂停
        val jsCallback = WebCallbackManager.getCallback(4)
        if (!jsCallback.isNullOrBlank()) {
            doJsCallNoParam(jsCallback)
        }
    }

    private fun playCocosAudio() {
        LogUtil.log(logTag, "doPlayCocosAudio")
        val jsCallbackPlay = WebCallbackManager.getCallback(3)
        if (!jsCallbackPlay.isNullOrBlank()) {
            doJsCallNoParam(jsCallbackPlay)
        }
    }

    private fun execPageDidHide() {
        LogUtil.log(logTag, "execPageDidHide")
        val nativeCall = AccompanyUtils.buildNativeCall("pageDidHide")
        webView?.evaluateJavascript(
            nativeCall
        ) { value ->
            LogUtil.log(logTag, "pageDidHide: value = $value")
        }
    }

    private fun execPageDidShow() {
        LogUtil.log(logTag, "execPageDidShow")
        val nativeCall = AccompanyUtils.buildNativeCall("pageDidShow")
        LogUtil.log(logTag, "execPageDidShow $nativeCall")
        webView?.evaluateJavascript(nativeCall) { value ->
            LogUtil.log(logTag, "pageDidShow: value = $value")
            // A result of "null" or blank means the page's script has not set up the bridge yet;
            // this is only logged and the page is not reloaded.
            logJsNotReady(value)
        }
    }

    private fun startAccompany() {
        // Calls the base class hide directly, since this class's override would restart the 90 to
        // 100 animation.
        super.hideLoadingView2()
        playCocosAudioIfNeeded()
    }

    private fun logJsNotReady(value: String?) {
        if (value.isNullOrBlank() || value == "null") {
            LogUtil.log(logTag, "js环境还未加载完成, 不再重新加载")
        }
    }

    private fun playCocosAudioIfNeeded() {
        if (!isDialogShowing) {
            playCocosAudio()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingGroup2 = view.findViewById(R.id.grp_web_loading)
        backView = view.findViewById(R.id.backIv)
        loadingProgress = view.findViewById(R.id.loadingProgress)
        contentView2 = view.findViewById(R.id.contentView)
        loadingText = view.findViewById(R.id.kid_loading_text)
        backgroundView = view.findViewById(R.id.backgroundIv)
        webViewContainer = view.findViewById(R.id.webViewContainer)

        // Listeners are bound before the video may be added, so the Flag observer is active when
        // the video later reports closing.
        showContent()
        bindListeners()
        showLoadingView2()
        adjustContentLayout()
        // Any exception while adding the video is printed and view setup still finishes.
        try {
            showFirstMeetDialog()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showFirstMeetDialog() {
        // Once the flag is stored, the video is never added again from here.
        if (AccompanyUtils.isBoBoVideoShown()) {
            return
        }
        FirstMeetVideoFragment().apply {
            val bundle = Bundle()
            bundle.putBoolean("arg_is_first", true)
            bundle.putBoolean("arg_is_alone", false)
            arguments = bundle
            setOnCloseClickListener(object : OnCloseClickListener {
                override fun onCloseClick() {
                    FragmentNavigator.removeFragment(
                        this@CocosAccompanyFragment.childFragmentManager,
                        this@apply
                    )
                }
            })
            FragmentNavigator.addFragment(
                this@CocosAccompanyFragment.childFragmentManager,
                this,
                R.id.boBoVideoContainer,
                false
            )
        }.also {
            // The flag is marked and the app player paused as soon as the video is queued.
            // isDialogShowing then stops resume and end of loading from starting page audio under
            // it.
            AccompanyUtils.markBoBoVideoShown()

            // 暂停音乐播放
            isDialogShowing = true
            playerHandle?.pause()
        }
    }

    // 加载动画效果
    private fun showLoadingView2() {
        loadingGroup2?.visibility = View.VISIBLE

        // 开始进度动画
        startProgressAnimation()
        backView?.visibility = View.VISIBLE
    }

    private fun startProgressAnimation() {
        // Without a progress bar there is nothing to animate, and the text is left unchanged.
        val progressBar = loadingProgress ?: return
        // 进度从5%到90%的动画，持续2秒
        val animator = ObjectAnimator.ofInt(progressBar, "progress", 5, 90)
        animator.interpolator = AccelerateInterpolator()
        animator.duration = 2000
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Int
            loadingText?.let {
                val text = ResourceHelper.getString(R.string.kid_accompany_loading)
                // Each frame writes the current value into the loading string, e.g. 45 becomes
                // "45%".
                it.text = String.format(text, "$progress%")
            }
        }
        animator.start()
    }

    private fun bindListeners() {
        backView?.setOnClickListener {
            sendBackKeyEvent()
            BoboTracker.trackBoboLoadingEnd()
        }
        StoreViewModelHolder.apply {
            // FirstMeetVideoFragment sets Flag to true when it closes. Resetting it to false here
            // consumes the event, so a later view that observes the same holder does not restart
            // audio again.
            getFlag().observe(viewLifecycleOwner) {
                if (it == true) {
                    isDialogShowing = false
                    // 关闭弹框后恢复播放背景音乐
                    playCocosAudio()
                    getFlag().value = false
                }
            }
            getCount().observe(viewLifecycleOwner) {
                // Setting the value to null below calls this observer again; that second call
                // returns here.
                if (getCount().value == null) {
                    return@observe
                }
                when (it) {
                    // 1 selects the main background and 2 the loading background; other values
                    // leave the image unchanged.
                    1 -> backgroundView?.setImageResource(R.drawable.bg_accompany_page_main)
                    2 -> backgroundView?.setImageResource(R.drawable.bg_accompany_loading)
                }
                getCount().value = null
            }
        }
    }

    private fun adjustContentLayout() {
        val layoutParams = contentView2?.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            // Landscape sets the ratio string "0.8125" and portrait sets "0".
            layoutParams.dimensionRatio = if (isLandscape()) "0.8125" else "0"
        }
        // The params are assigned back so the changed ratio is applied to the view.
        contentView2?.layoutParams = layoutParams

        val webViewContainerLP = webViewContainer?.layoutParams
        if (webViewContainerLP is ConstraintLayout.LayoutParams) {
            // Landscape adds a size_8 margin on both sides; portrait sets both to zero.
            webViewContainerLP.marginStart =
                if (isLandscape()) ResourceHelper.getDimensionPixelSize(R.dimen.size_8) else 0
            webViewContainerLP.marginEnd =
                if (isLandscape()) ResourceHelper.getDimensionPixelSize(R.dimen.size_8) else 0
        }
        webViewContainer?.layoutParams = webViewContainerLP
    }
}
