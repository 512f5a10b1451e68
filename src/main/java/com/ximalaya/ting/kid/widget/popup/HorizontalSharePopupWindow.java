/*
 * Share popup that keeps every behaviour of SharePopupWindow and only supplies the horizontal
 * layout resource through getLayoutRes.
 */
package com.ximalaya.ting.kid.widget.popup;

import androidx.annotation.NonNull;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.miroria.pad.tingkid.R;

public class HorizontalSharePopupWindow extends SharePopupWindow {

    public HorizontalSharePopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_share_horizontal;
    }
}
