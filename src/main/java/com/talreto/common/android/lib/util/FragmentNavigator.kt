/*
 * Wraps FragmentManager transactions for adding, replacing and removing fragments in a container.
 * addFragment builds one transaction with slide animations and optional back-stack entry, then
 * commits it. removeFragment commits a plain removal.
 */
package com.talreto.common.android.lib.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.talreto.common.android.lib.R

object FragmentNavigator {

    fun addFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        frameId: Int,
        isAddToStack: Boolean = true,
        tag: String? = null,
        isReplace: Boolean = true,
        allowStateLoss: Boolean = false,
        reorderingAllowed: Boolean = true
    ) {
        // The same tag names both the back-stack entry and the fragment, so findFragmentByTag and
        // popBackStack by name both work with it.
        val tempFragmentTag = tag ?: fragment.javaClass.simpleName
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setReorderingAllowed(reorderingAllowed)
        LogUtil.debug(
            "UtilActivity", ("-----addFragment fragment = " + fragment
                    + ", frameId = " + frameId
                    + ", tag = " + tag
                    + ", isAddToStack = " + isAddToStack
                    + ", isReplace = " + isReplace)
        )
        // The order is enter, exit, pop-enter, pop-exit, so back navigation plays the reverse
        // slide.
        transaction.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_fragment_left_out,
            R.anim.slide_fragment_left_in,
            R.anim.slide_right_out
        )
        if (isAddToStack) {
            transaction.addToBackStack(tempFragmentTag)
        }

        if (isReplace) {
            // Replace removes every fragment currently in that container before adding this one.
            transaction.replace(frameId, fragment, tempFragmentTag)
        } else {
            transaction.add(frameId, fragment, tempFragmentTag)
        }
        if (allowStateLoss) {
            // Plain commit throws once the host's state is saved; this variant skips that check.
            // Both commits run asynchronously.
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
    }

    fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.remove(fragment)
        // Removal always allows state loss, so it never throws after state is saved.
        transaction.commitAllowingStateLoss()
    }

}
