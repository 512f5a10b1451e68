package com.ximalaya.ting.kid.fragment.launch;

import android.view.View;

/**
 * Skip and enter both leave the guide: the guide is already marked as shown, so closing the
 * fragment is all that is left to do.
 */
class GuideClickListener implements View.OnClickListener {

    final GuideFragment fragment;

    GuideClickListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.popBack2();
    }
}
