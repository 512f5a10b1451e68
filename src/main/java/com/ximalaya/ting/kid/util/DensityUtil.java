/*
 * Converts dp and sp sizes to whole pixels. Every dp variant goes through the float dp2px, so
 * changing the rounding there changes all of them, while sp2px uses TypedValue so the user's font
 * scale also applies.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp/sp to px with the given context's display metrics, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values half up: 10 dp at density 2.75 is 27.5
        // + 0.5, giving 28. Negative values truncate toward zero, so -10 dp gives -27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private DensityUtil() {
    }
}
