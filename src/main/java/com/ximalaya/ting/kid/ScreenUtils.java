/*
 * Static screen helpers that read orientation and display size from a Context's resources and
 * convert dp or sp values to whole pixels.
 */
package com.ximalaya.ting.kid;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * desc: 屏幕尺寸相关工具。
 */

public class ScreenUtils {

    /**
     * 当前是否横屏
     */
    public static boolean isLandscape(Context context) {
        // A null context counts as portrait.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 屏幕长边
     */
    public static int getScreenLongSide(Context context) {
        // A null context or null resources give 1, not 0. Otherwise the result is the larger of
        // width and height; for example, 1200 and 1920 give 1920 in either orientation.
        if (context == null) {
            return 1;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return 1;
        }
        int w = resources.getDisplayMetrics().widthPixels;
        int h = resources.getDisplayMetrics().heightPixels;
        return w > h ? w : h;
    }

    /**
     * 屏幕短边
     */
    public static int getScreenShortSide(Context context) {
        // Same fallback of 1; a square 1000 by 1000 display gives 1000 here and from
        // getScreenLongSide.
        if (context == null) {
            return 1;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return 1;
        }
        int w = resources.getDisplayMetrics().widthPixels;
        int h = resources.getDisplayMetrics().heightPixels;
        return w < h ? w : h;
    }

    /**
     * dp和pixel转换
     */
    public static int dpToPx(Context context, float dipValue){
        // The cast truncates toward zero: at density 1.5, 3dp becomes 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Same truncation, scaled by the user's font-size setting as well as by density.
     */
    public static int spToPx(Context context, float spValue){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }

}
