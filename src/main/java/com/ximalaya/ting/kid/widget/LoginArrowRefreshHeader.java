/*
 * Pull-to-refresh arrow header that inflates a login-specific layout and shows its tips view only
 * while no account is logged in.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.xrecyclerview.ArrowRefreshHeader;
import com.miroria.pad.tingkid.R;

public class LoginArrowRefreshHeader extends ArrowRefreshHeader {

    private View tipsView;

    public LoginArrowRefreshHeader(Context context) {
        super(context);
    }

    public LoginArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
        tipsView = findViewById(R.id.tv_header_tips);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview_header_login;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // Login state is re-read on every state change, so the tips follow a login or logout at
        // the next one; INVISIBLE keeps their space in the layout.
        tipsView.setVisibility(AccountManager.getInstance().isLoggedIn() ?
                INVISIBLE : VISIBLE);
    }
}
