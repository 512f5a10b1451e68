/*
 * Shows a web page full-screen in locked landscape, without a title bar or swipe-back, sliding up
 * on enter and down on exit. When the view is created it adds an image back button over the
 * content. Immersive mode is switched on at every resume. On pause it is undone only if the
 * previous fragment is not a landscape screen.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tencent.smtt.sdk.WebView
import com.ximalaya.ting.kid.fragment.IScreenLandscape
import com.ximalaya.ting.kid.fragment.WebPageFragment
import com.ximalaya.ting.kid.util.DensityUtil
import com.ximalaya.ting.kid.util.WindowUtils
import com.miroria.pad.tingkid.R

class ExampleLandscapeFragment : WebPageFragment(), IScreenLandscape {

    override fun getEnterAnimResId(): Int = R.anim.fragment_slide_in_up

    override fun getExitAnimResId(): Int = R.anim.fragment_slide_out_down

    override fun isTitleBarEnabled(): Boolean = false

    override fun isSwipeEnabled(): Boolean = false

    override fun getInsetView(): View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.lockLandscape(activity)
        addBackButton()
    }

    private fun addBackButton() {
        // If the base layout has no app_base_grp_content FrameLayout, no button is added.
        val parent = findChild<FrameLayout>(R.id.app_base_grp_content) ?: return
        val iv = ImageView(context)
        iv.setImageResource(R.drawable.ic_example_exercise_back)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The button sits 15dp from the start edge and 10dp from the top, on top of the web
        // content.
        params.marginStart = DensityUtil.dp2px(context, 15f)
        params.topMargin = DensityUtil.dp2px(context, 10f)

        parent.addView(iv, params)
        iv.setOnClickListener { popBack2() }
    }

    /**
     * The content is shown once the page has finished loading.
     */
    override fun onPageLoaded(webView: WebView, url: String) {
        showContent()
    }

    override fun onPauseView() {
        // Immersive mode and the transparent status bar are reset only when the previous fragment
        // is not IScreenLandscape, so a landscape screen underneath keeps its window setup.
        if (previousFragment !is IScreenLandscape) {
            WindowUtils.disableImmersive(activity)
            WindowUtils.setStatusBarTransparent(activity)
        }
        super.onPauseView()
    }

    override fun onResumeView() {
        super.onResumeView()
        // This runs on every resume because onPauseView may have turned immersive mode off.
        WindowUtils.enableImmersive(activity)
    }

}
