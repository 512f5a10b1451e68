/*
 * Landscape form of the screen orientation popup: the same content shown as a full-height panel
 * half the screen wide on the end side. Clipping is turned off so the panel can extend under the
 * status bar, and the layout's top spacer is given the top inset height so the options stay below
 * it.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.platform.SystemInsetSupportable;
import com.miroria.pad.tingkid.R;

public class LandscapeScreenOrientationPopupWindow extends ScreenOrientationPopupWindow {

    public LandscapeScreenOrientationPopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
        setAnimationStyle(R.style.Animation_PopupWindow_Land);
        // Width is half the display width in pixels, e.g. 2560 px wide gives 1280 px.
        setWidth(hostActivity.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.bg_white));
        setClippingEnabled(false);
        View viewTopSpace = getContentView().findViewById(R.id.space_top);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewTopSpace.getLayoutParams();
        lp.height = getTopInsetHeight();
        viewTopSpace.setLayoutParams(lp);
    }

    /**
     * On API 23+ with a host implementing SystemInsetSupportable the host's reported top inset is
     * used; in every other case the status bar height from the base class.
     */
    private int getTopInsetHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hostActivity instanceof SystemInsetSupportable) {
                return ((SystemInsetSupportable) hostActivity).getTopInset();
            }
        }

        return getStatusBarHeight();
    }

    @Override
    public void showAtBottom() {
        // Replaces the base bottom placement: Gravity.END with zero offsets docks the panel to the
        // end (right, in left-to-right layouts) edge of the decor view.
        showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.END, 0, 0);
    }
}
