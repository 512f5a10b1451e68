/*
 * Keeps landscape fragments locked to landscape while shown, and hands the screen back to portrait
 * when the app leaves them for a page that does not implement IScreenLandscape. Orientation is
 * locked only when ResourceWrapper.autoAdjustEnabled is set, but immersive mode is turned on at
 * every resume whatever that flag says. Navigation inspects the target fragment class before
 * starting it, so the portrait lock is in place before the new page appears. A companion flag
 * shared by all subclasses can skip one landscape re-lock on resume.
 */
package com.ximalaya.ting.kid.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper
import com.ximalaya.ting.kid.util.WindowUtils

abstract class BaseLandscapeFragment : SlideTitleFragment(), IScreenLandscape {

    override fun getInsetView(): View? = null

    override fun onDestroyView() {
        // If the page being returned to also implements IScreenLandscape, the orientation is left
        // alone. Otherwise portrait is locked before the view is torn down.
        if (ResourceWrapper.autoAdjustEnabled && previousFragment !is IScreenLandscape) {
            WindowUtils.lockPortrait(activity)
        }
        super.onDestroyView()
    }

    override fun onPauseView() {
        // && binds tighter than ||, so immersive mode is kept only when auto-adjust is on and the
        // previous fragment is landscape. In every other case it is turned off and the status bar
        // is made transparent.
        if (ResourceWrapper.autoAdjustEnabled && previousFragment !is IScreenLandscape || !ResourceWrapper.autoAdjustEnabled) {
            WindowUtils.disableImmersive(activity)
            WindowUtils.setStatusBarTransparent(activity)
        }
        super.onPauseView()
    }

    override fun onResumeView() {
        WindowUtils.enableImmersive(activity)

        if (ResourceWrapper.autoAdjustEnabled) {
            val isScreenOrientationLandscape = WindowUtils.isLandscape(activity)
            Logger2.log(
                    logTag,
                    "[onResumeView] " + javaClass.simpleName + " isScreenOrientationLandscape=" + isScreenOrientationLandscape + ", sBlockingRotate=" + sBlockingRotate
            )
            // Only a portrait screen is re-locked. The flag is cleared whether or not it blocked
            // the lock, so it affects at most one resume.
            if (!isScreenOrientationLandscape) {
                if (!sBlockingRotate) {
                    WindowUtils.lockLandscape(activity)
                }
                sBlockingRotate = false
            }
        }

        super.onResumeView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ResourceWrapper.autoAdjustEnabled) {
            WindowUtils.lockLandscape(activity)
        }
    }

    override fun startFragmentForResult2(intent: Intent?, resultId: Int): Fragment? {
        if (ResourceWrapper.autoAdjustEnabled) {
            // 接下来跳转到的页面可能为竖屏页面，这时先锁定竖屏
            if (intent?.component?.className != null) {
                // isAssignableFrom also counts subclasses of landscape fragments as landscape
                // targets.
                val isTargetScreenOrientationLandscape = IScreenLandscape::class.java.isAssignableFrom(
                        Class.forName(intent.component!!.className))
                if (!isTargetScreenOrientationLandscape) {
                    WindowUtils.lockPortrait(activity)
                }
            }
        }
        return super.startFragmentForResult2(intent, resultId)
    }

    override fun isTitleBarEnabled() = false

    companion object {
        /**
         * It lives in the companion, so it is one value shared by every landscape fragment
         * instance.
         */
        private var sBlockingRotate = false
    }

}
