package com.ximalaya.ting.kid.fragment.oauth;

import android.view.View;

import com.ximalaya.ting.kid.R;

/**
 * One listener for the header (cancel) and the authorize button. Cancel leaves the whole host
 * activity, as back does.
 */
class SsoAuthClickListener implements View.OnClickListener {

    final SsoAuthFragment fragment;

    SsoAuthClickListener(SsoAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == fragment.headerView) {
            fragment.getActivity().finish();
        } else if (v.getId() == R.id.btn_authorize) {
            fragment.authorize();
        }
    }
}
