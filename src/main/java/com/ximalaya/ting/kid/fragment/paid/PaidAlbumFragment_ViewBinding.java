package com.ximalaya.ting.kid.fragment.paid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

/**
 * Looks up each view in source and assigns it to the target's field. Each lookup carries a
 * description naming the field or method it serves. tv_go_home is both a field and a click target,
 * while tv_recharge only gets a click handler.
 */
public class PaidAlbumFragment_ViewBinding implements Unbinder {

    public PaidAlbumFragment_ViewBinding(PaidAlbumFragment target, View source) {
        target.mRecyclerView = butterknife.b.c.c(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        target.mEmptyView = butterknife.b.c.c(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
        View view = butterknife.b.c.b(source, R.id.tv_go_home, "field 'mTvAdd' and method 'goHome'");
        target.mTvAdd = butterknife.b.c.a(view, R.id.tv_go_home, "field 'mTvAdd'", TextView.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.goHome();
            }
        });
        target.mTvAccountBalance = butterknife.b.c.c(source, R.id.tv_account_balance, "field 'mTvAccountBalance'", TextView.class);
        view = butterknife.b.c.b(source, R.id.tv_recharge, "method 'onRecharge'");
        view.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onRecharge();
            }
        });
    }

}
