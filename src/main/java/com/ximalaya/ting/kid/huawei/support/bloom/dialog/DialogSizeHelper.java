/*
 * Sizes a dialog window to its measured content, capped by an optional width and height in dp.
 * dpToPx converts the caps using the app context's display metrics after passing them through
 * ResourceWrapper.applyAdjustedMetrics; setDialogSize then measures the decor view and applies the
 * result.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;

import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;

public class DialogSizeHelper {

    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = com.jaltalor.platform.utils.AppContext.get().getResources().getDisplayMetrics();
        // The density is read after this call, so the conversion uses whatever metrics it leaves;
        // Math.round then gives, for example, 1.5 dp at density 3.0 as 4.5, rounded to 5 px.
        ResourceWrapper.applyAdjustedMetrics(displayMetrics);

        return Math.round(dp * displayMetrics.density);
    }

    public static void setDialogSize(Dialog dialog, int dialogWidthInDp, int dialogHeightInDp) {
        if ((null == dialog) || (null == dialog.getWindow())) {
            return;
        }
        View decorView = dialog.getWindow().getDecorView();
        int maxWidth = decorView.getResources().getDisplayMetrics().widthPixels;
        int maxHeight = decorView.getResources().getDisplayMetrics().heightPixels;
        // A cap of zero or less means no dp limit: the screen's full pixel width or height is used
        // instead.
        int dialogWidthInPx = dialogWidthInDp > 0 ? dpToPx(dialogWidthInDp) : maxWidth;
        int dialogHeightInPx = dialogHeightInDp > 0 ? dpToPx(dialogHeightInDp) : maxHeight;
        // AT_MOST lets the content choose a size up to the cap, so a 300 dp cap at density 2.0
        // allows at most 600 px.
        decorView.measure(
                View.MeasureSpec.makeMeasureSpec(dialogWidthInPx, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dialogHeightInPx, View.MeasureSpec.AT_MOST));
        int newWidth = decorView.getMeasuredWidth();
        int newHeight = decorView.getMeasuredHeight();
        // A zero measurement leaves the window's layout unchanged rather than shrinking it to
        // nothing.
        if ((newWidth <= 0) || (newHeight <= 0)) {
            return;
        }
        dialog.getWindow().setLayout(newWidth, newHeight);
    }
}
