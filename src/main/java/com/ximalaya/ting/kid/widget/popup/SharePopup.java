package com.ximalaya.ting.kid.widget.popup;

import androidx.annotation.NonNull;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;

/**
 * Share popup that is given its content once and then shown from the bottom of the screen.
 */
public class SharePopup extends SharePopupWindow {

    public SharePopup(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
    }

    public void show() {
        showAtBottom();
    }
}
