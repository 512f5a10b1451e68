/*
 * Sizes a dialog's window to fit its measured content, within optional width and height limits
 * given in dp.
 */
package com.ximalaya.ting.kid.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.jaltalor.platform.utils.DensityUtils;

public class DialogUtil {

    public static void setDialogSize(Dialog dialog, int width, int height) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // Screen width and height in pixels are the default caps when width or height is zero or
        // negative.
        int widthSpecSize = decorView.getResources().getDisplayMetrics().widthPixels;
        int heightSpecSize = decorView.getResources().getDisplayMetrics().heightPixels;
        if (width > 0) {
            widthSpecSize = DensityUtils.dp2px(width);
        }
        if (height > 0) {
            heightSpecSize = DensityUtils.dp2px(height);
        }
        // AT_MOST lets the content come out smaller than the cap. For example, a width of 300
        // becomes a dp2px(300) cap, and content that measures 250 px wide gives a 250 px window.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.AT_MOST));
        widthSpecSize = decorView.getMeasuredWidth();
        heightSpecSize = decorView.getMeasuredHeight();
        // If measurement gives zero in either dimension, the window keeps its current layout.
        if (widthSpecSize > 0 && heightSpecSize > 0) {
            window.setLayout(widthSpecSize, heightSpecSize);
        }

    }
}
