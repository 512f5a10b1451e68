/*
 * Keeps the host activity locked to landscape with immersive mode while this fragment is shown,
 * and gives portrait back when the user leaves for a fragment that does not implement
 * IScreenLandscape. Landscape is locked when the view is created and again on each resume in
 * portrait, unless the shared blockingRotate flag is set. readyInvokeInPortrait sets that flag so
 * that one portrait resume is let through. Starting another fragment, pausing and destroying the
 * view each check the other fragment's type to decide whether to restore portrait and a normal
 * status bar.
 */
package com.ximalaya.ting.kid.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.baseutils.LogUtil
import com.ximalaya.ting.kid.util.WindowUtils

abstract class LandscapeImmersiveFragment : UpstairsFragment(), IScreenLandscape {

    override fun getTopInsetView(): View? {
        return null
    }

    override fun hasHeader(): Boolean {
        return false
    }

    companion object {

        // When set, the next resume in portrait does not switch back to landscape
        private var blockingRotate: Boolean = false

        fun setBlockingRotate(blockingRotate: Boolean) {
            this.blockingRotate = blockingRotate
        }
    }

    override fun startFragmentForResult2(intent: Intent?, requestCode: Int): Fragment? {
        // The target class is loaded by name, and the screen turns portrait before the start only
        // when that class does not implement IScreenLandscape.
        if (intent?.component?.className != null) {
            val fg = Class.forName(intent.component!!.className)
            if (!IScreenLandscape::class.java.isAssignableFrom(fg)) {
                WindowUtils.lockPortrait(activity)
            }
        }
        return super.startFragmentForResult2(intent, requestCode)
    }

    override fun onDestroyView() {
        if (previousFragment !is IScreenLandscape) {
            WindowUtils.lockPortrait(activity)
        }
        super.onDestroyView()
    }

    override fun onPauseView() {
        if (previousFragment !is IScreenLandscape) {
            WindowUtils.disableImmersive(activity)
            WindowUtils.setStatusBarTransparent(activity)
        }
        super.onPauseView()
    }

    override fun onResumeView() {
        WindowUtils.enableImmersive(activity)
        val isScreenOrientationLandscape = WindowUtils.isLandscape(activity)
        LogUtil.log(logTag, "[onResumeView] " + javaClass.simpleName + " isScreenOrientationLandscape=" + isScreenOrientationLandscape + ", sBlockingRotate=" + blockingRotate)
        // Trace: with the flag true and the screen in portrait, nothing is locked and the flag is
        // cleared, so a later portrait resume locks landscape again. A landscape resume leaves the
        // flag set.
        if (!isScreenOrientationLandscape) {
            if (!blockingRotate) {
                WindowUtils.lockLandscape(activity)
            }
            blockingRotate = false
        }
        super.onResumeView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.lockLandscape(activity)
    }

    /**
     * The flag is raised before locking portrait, so the resume that follows the action stays in
     * portrait once.
     */
    protected fun readyInvokeInPortrait(portrait: Boolean = true, action: () -> Unit) {
        setBlockingRotate(true)
        if (portrait) {
            WindowUtils.lockPortrait(activity)
        }
        action()
    }
}
