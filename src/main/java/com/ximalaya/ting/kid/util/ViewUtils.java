/*
 * View helpers used across screens. alignTabs and setDefaultTab reach into private fields of
 * library views by reflection, and their failures are only logged. scrollToBottom and
 * setAlphaRecursive work through the public view API alone. hasDialogShowing and
 * hasDialogShowingIn look for DialogFragment instances in an activity's fragment tree, and a
 * private static list of float-view entries can short-circuit that check.
 */
package com.ximalaya.ting.kid.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.baseutils.Logger2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * view相关的工具方法
 */
public class ViewUtils {

    private static final String TAG = "v1";

    /**
     * Shrinks each tab of a TabLayout to its label's width and centres it within an equal share of
     * the tab strip. It reads each tab view's private textView field by reflection. Any failure,
     * such as that field being absent, is logged and leaves the remaining tabs untouched.
     */
    public static void alignTabs(TabLayout tabLayout) {
        try {
            LinearLayout parentLayout = (LinearLayout)tabLayout.getChildAt(0);
            // Example: a 600px strip with 3 tabs gives 200px slots, and a 120px label then gets
            // 40px margins on each side. A strip with no tabs divides by zero here, which the
            // catch block absorbs.
            int parentWidth = parentLayout.getWidth()/parentLayout.getChildCount();
            for(int i = 0; i < parentLayout.getChildCount(); i++){
                View child = parentLayout.getChildAt(i);
                Class<?> mParent = child.getClass();
                Field mTextView = mParent.getDeclaredField("textView");
                mTextView.setAccessible(true);
                TextView view = (TextView) mTextView.get(child);
                int w = view.getWidth();
                // A label that has not been laid out reports width 0, so it is measured with
                // unspecified specs to get its natural width.
                if (w == 0) {
                    view.measure(0, 0);
                    w = view.getMeasuredWidth();
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                layoutParams.width = w;
                layoutParams.leftMargin = (parentWidth - layoutParams.width)/2;
                layoutParams.rightMargin = (parentWidth - layoutParams.width)/2;
                child.setLayoutParams(layoutParams);
            }

        } catch (Exception e) {
            Logger2.d(TAG, e);
        }
    }

    /**
     * Writes index into ViewPager's field named g by reflection instead of calling its public API.
     * A missing field or wrong type is only logged, and a negative index is rejected up front.
     */
    public static void setDefaultTab(ViewPager viewPager, int index) {
        if (index < 0) {
            Logger2.error(TAG, "can not set default tab that less than 0!");
            return;
        }

        try {
            Field mCurItem = ViewPager.class.getDeclaredField("g");
            mCurItem.setAccessible(true);
            mCurItem.set(viewPager, index);
        } catch (Exception e) {
            Logger2.d(TAG, e);
        }
    }

    /**
     * Smoothly scrolls so the last child's bottom edge plus the bottom padding meets the view's
     * bottom. Example: bottom 1500, scrollY 200 and height 800 give delta 500, and a negative
     * delta scrolls up. With no children, getChildAt returns null and getBottom throws.
     */
    public static void scrollToBottom(NestedScrollView scrollView) {
        View lastChild = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int bottom = lastChild.getBottom() + scrollView.getPaddingBottom();
        int sy = scrollView.getScrollY();
        int sh = scrollView.getHeight();
        int delta = bottom - (sy + sh);
        scrollView.smoothScrollBy(0, delta);
    }


    /**
     * Sets alpha on leaf views only, walking down through groups; the groups keep their own alpha.
     * An excluded view and its whole subtree are skipped, and exclusions are matched by identity.
     */
    public static void setAlphaRecursive(View view, float alpha, View... exclusions) {
        for (View exclusion : exclusions) {
            if (view == exclusion) {
                return;
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                setAlphaRecursive(child, alpha, exclusions);
            }
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Any entry here makes hasDialogShowing return true without looking at fragments.
     */
    private static final List<String> floatViews = new ArrayList<>();


    public static boolean hasDialogShowing(FragmentActivity activity) {
        if (!floatViews.isEmpty()) {
            Log.d("ViewUtils", "haveDialogIsShowing() floatView" + floatViews);
            return true;
        }

        // Passing null as the target means any DialogFragment counts.
        return hasDialogShowingIn(activity, null);
    }

    /**
     * Searches the activity's fragments, then one level of each added fragment's child fragments,
     * for a DialogFragment other than targetDialog. Deeper nesting is not searched. A dialog
     * counts as soon as it is in a fragment list; whether it is actually visible is not checked. A
     * null or finishing activity gives false.
     */
    public static boolean hasDialogShowingIn(FragmentActivity activity, DialogFragment targetDialog) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (activity.getSupportFragmentManager() == null) {
            return false;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }
        // The top-level pass needs no null check because instanceof is false for null.
        for (Fragment it : fragments) {
            if (it instanceof DialogFragment) {
                if (it != targetDialog) {
                    return true;
                }
            }
        }

        for (Fragment it : fragments) {
            if (it == null) {
                continue;
            }

            if (!it.isAdded()) {
                continue;
            }

            FragmentManager cm = it.getChildFragmentManager();
            if (cm == null) {
                continue;
            }
            List<Fragment> childFragments = cm.getFragments();
            if (childFragments == null || childFragments.isEmpty()) {
                continue;
            }
            for (Fragment itc : childFragments) {
                if (itc instanceof DialogFragment) {
                    if (itc == targetDialog) {
                        continue;
                    }

                    return true;
                }
            }

        }

        return false;
    }

}
