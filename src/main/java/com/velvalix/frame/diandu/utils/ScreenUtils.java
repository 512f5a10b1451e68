package com.velvalix.frame.diandu.utils;

import android.app.Activity;
import android.view.View;

/**
 * 屏幕适配
 */
public class ScreenUtils {

    /**
     * With a translucent status bar the content starts under it; the layout is padded by the
     * status bar height so its top stays visible.
     */
    public static void adapt(Activity activity, View layout) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop() + statusBarHeight,
                layout.getPaddingRight(), layout.getPaddingBottom());
    }
}
