/*
 * Turns fragment visibility callbacks into page show and hide reports to the FireworkManager
 * singleton, and holds a lifecycle observer that clears tagged popup fragments when an activity is
 * destroyed. Each public method takes any object and does nothing unless it is a Fragment. A
 * page-shown report needs the user-visible hint set, the fragment resumed and
 * FireworkUtil.isFragmentVisible to agree; a page-hidden report goes out with no checks.
 */
package com.ximalaya.ting.android.firework;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ximalaya.ting.android.firework.h.FireworkTag;

import java.util.List;

public class FireworkAgent {
    /**
     * Non-Fragment arguments are ignored. True leads to hideFragment, which reports the page shown
     * once it is resumed and visible, and false to showFragment, which reports it hidden, while
     * setFragmentHidden maps its flag the other way round.
     */
    public static void setFragmentVisible(Object fragment, boolean isVisible) {
        if (!(fragment instanceof Fragment)) {
            return;
        }
        Fragment fragment2 = (Fragment) fragment;
        if (!isVisible) {
            showFragment(fragment2);
        } else {
            hideFragment(fragment2);
        }
    }

    public static void setFragmentHidden(Object fragment, boolean isHidden) {
        if (!(fragment instanceof Fragment)) {
            return;
        }
        Fragment fragment2 = (Fragment) fragment;
        // A true flag reports the page hidden at once; false reports it shown only if
        // hideFragment's checks pass.
        if (isHidden) {
            showFragment(fragment2);
        } else {
            hideFragment(fragment2);
        }
    }

    public static void onFragmentVisible(Object fragment) {
        if (!(fragment instanceof Fragment)) {
            return;
        }
        Fragment fragment2 = (Fragment) fragment;
        // This path ends in showFragment, which calls onPageHide, so a fragment with its hint set
        // and not hidden is reported hidden; resumed state is not checked here.
        if (fragment2.getUserVisibleHint() && !fragment2.isHidden()) {
            showFragment(fragment2);
        }
    }

    public static void onFragmentHidden(Object fragment) {
        if (!(fragment instanceof Fragment)) {
            return;
        }
        Fragment fragment2 = (Fragment) fragment;
        // Leads to onPageShow only if the fragment is not hidden and visible by FireworkUtil, and
        // then only if the hint and resumed checks in hideFragment also pass.
        if (!fragment2.isHidden() && FireworkUtil.isFragmentVisible(fragment2)) {
            hideFragment(fragment2);
        }
    }

    private static void showFragment(Fragment fragment) {
        // Reports the page hidden with no condition.
        FireworkManager.getInstance().onPageHide(fragment);
    }

    private static void hideFragment(Fragment fragment) {
        boolean visible = false;
        // The only null check on this path, made before any call on the fragment.
        if (fragment == null) {
            return;
        }
        if (fragment.getUserVisibleHint() && fragment.isResumed() && FireworkUtil.isFragmentVisible(fragment)) {
            visible = true;
        }
        if (visible) {
            FireworkManager.getInstance().onPageShow(fragment);
        }
    }

    /**
     * One observer instance, holding no state of its own, serves every activity it is added to.
     */
    static final LifecycleEventObserver popFragmentRemover;

    static {
        // Removes popup fragments tagged "pop_fragment" when the activity is destroyed; FireworkManager
        // adds it to each activity as it is created.
        popFragmentRemover = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_DESTROY) {
                    return;
                }
                if (!(owner instanceof FragmentActivity)) {
                    return;
                }
                // Any exception from the fragment manager or the transaction is swallowed, so
                // destroy handling goes on.
                try {
                    boolean findAndRemove = false;
                    // Lists only fragments added to this activity's support manager, not child
                    // fragments nested inside them.
                    List<Fragment> fragments = ((FragmentActivity) owner).getSupportFragmentManager().getFragments();
                    if (fragments == null || fragments.size() == 0) {
                        return;
                    }

                    androidx.fragment.app.FragmentTransaction transaction = ((FragmentActivity) owner).getSupportFragmentManager().beginTransaction();
                    for (Fragment fragment : fragments) {
                        // A fragment must both implement FireworkTag and carry the tag
                        // "pop_fragment"; either one alone stays in place.
                        if (fragment instanceof FireworkTag && "pop_fragment".equals(fragment.getTag())) {
                            findAndRemove = true;
                            transaction.remove(fragment);
                        }
                    }
                    // The commit runs only if at least one fragment matched.
                    if (findAndRemove) {
                        // commitAllowingStateLoss is needed because the activity may already have
                        // saved its state, where a plain commit would throw.
                        transaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                }
            }
        };

    }
}
