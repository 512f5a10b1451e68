/*
 * Base for player-control screens that zoom in on entry, slide right on exit, show a close icon,
 * and send a back-key event after the inherited back handling.
 */
package com.ximalaya.ting.kid.fragment;

import android.view.View;

import com.ximalaya.ting.kid.R;

public abstract class UpstairsFragment extends PlayerCtlFragment {

    @Override
    protected int getEnterAnimResId() {
        return R.anim.zoom_in_upstairs;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.toward_right;
    }

    @Override
    protected View getTopInsetView() {
        // Needs the view to exist and to contain v_status_bar.
        return getView().findViewById(R.id.v_status_bar);
    }

    @Override
    protected void onBackNavigation() {
        super.onBackNavigation();
        sendBackKeyEvent();
    }

    @Override
    protected int getLeftIconResId() {
        return R.drawable.xmkids_btn_close;
    }
}
