/*
 * Shows a web page in locked landscape with immersive mode, with no header and no swipe gesture,
 * and lays a back image over the web container. When the view is created it locks landscape and
 * adds that image. On resume it turns immersive mode back on. On pause it restores portrait unless
 * the previous fragment is also landscape.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragment.IScreenLandscape
import com.ximalaya.ting.kid.fragment.WebViewFragment
import com.ximalaya.ting.kid.util.DensityUtil
import com.ximalaya.ting.kid.util.WindowUtils

class ExampleReportFragment : WebViewFragment(), IScreenLandscape {


    /**
     * Adds the image at 15dp from the start edge and 10dp from the top. If the container view is
     * missing, nothing is added. A tap goes through onBackPressed, the same path as the system
     * back key.
     */
    private fun addBackButton() {
        (findView<View>(R.id.webview_container) as FrameLayout?)?.let {
            val image = ImageView(context)
            image.setImageResource(R.mipmap.img_class_back)
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = DensityUtil.dp2px(context, 15f)
            layoutParams.topMargin = DensityUtil.dp2px(context, 10f)
            it.addView(image, layoutParams)
            image.setOnClickListener {
                onBackPressed()
            }
        }
    }


    override fun isInitialScaleEnabled(): Boolean {
        return true
    }

    override fun hasHeader(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.lockLandscape(activity)
        addBackButton()
    }

    override fun onPauseView() {
        // Going back to another IScreenLandscape fragment keeps landscape and immersive mode, so
        // the screen does not flip to portrait and then back again.
        if (previousFragment !is IScreenLandscape) {
            WindowUtils.disableImmersive(activity)
            WindowUtils.lockPortrait(activity)
        }
        super.onPauseView()
    }

    override fun onResumeView() {
        super.onResumeView()
        WindowUtils.enableImmersive(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getEnterAnimResId(): Int {
        return R.anim.fragment_slide_in_up
    }

    override fun getExitAnimResId(): Int {
        return R.anim.fragment_slide_out_down
    }

    override fun getTopInsetView() = null
}
