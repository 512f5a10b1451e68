package com.ximalaya.ting.kid.fragment;

import android.view.View;

import com.miroria.pad.tingkid.R;

public abstract class SlideTitleFragment extends FloatingBarFragment {
    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        // The back icon runs the base handler and then closes this fragment; a child page has no
        // stack of its own, so it closes the page it sits in, as the back key does.
        if (isChildFragment()) {
            sendBackKeyEvent();
        } else {
            popBack2();
        }
    }

    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    @Override
    protected int getEnterAnimResId() {
        // getInt returns 0 when the key is absent, so 0 falls back to the right-slide animation.
        if (getArguments() != null) {
            int result = getArguments().getInt("downwardEnterAnimResId");
            if (result != 0) {
                return result;
            }
        }
        return R.anim.fragment_slide_in_right;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.fragment_slide_out_right;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
    }
}
