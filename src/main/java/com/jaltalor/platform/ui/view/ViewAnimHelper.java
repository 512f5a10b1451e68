/*
 * Supplies a shared FastOutSlowIn interpolator and an integer interpolation step for view
 * animations in this package.
 */
package com.jaltalor.platform.ui.view;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/** 动画辅助类 */
class ViewAnimHelper {

    /**
     * This is the only interpolator kept after class initialization; it is created once for the
     * whole class.
     */
    static final Interpolator sharedInterpolator;

    static {
        new LinearInterpolator();
        sharedInterpolator = new FastOutSlowInInterpolator();
        new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
        new LinearOutSlowInInterpolator();
        new DecelerateInterpolator();
    }

    /**
     * 动画数据变化
     * @param lastValue 移动前的值
     * @param newValue 移动后的值
     * @param percent 移动比例
     */
    static int interpolate(int lastValue, int newValue, float percent) {
        // For example, lastValue 10, newValue 30 and percent 0.25 give 10 + round(5.0) = 15. A
        // percent outside 0 to 1 extrapolates past either end.
        return lastValue + Math.round(percent * (newValue - lastValue));
    }
}
