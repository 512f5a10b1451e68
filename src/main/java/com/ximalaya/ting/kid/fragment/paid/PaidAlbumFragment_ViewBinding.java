package com.ximalaya.ting.kid.fragment.paid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

/**
 * Looks up each view in source and assigns it to the target's field. Each lookup carries a
 * description naming the field or method it serves. tv_go_home is both a field and a click target,
 * while tv_recharge only gets a click handler.
 */
public class PaidAlbumFragment_ViewBinding implements Unbinder {

    public PaidAlbumFragment_ViewBinding(PaidAlbumFragment target, View source) {
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        target.mEmptyView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_go_home, "field 'mTvAdd' and method 'goHome'");
        target.mTvAdd = butterknife.internal.Utils.castView(view, R.id.tv_go_home, "field 'mTvAdd'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goHome();
            }
        });
        target.mTvAccountBalance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_account_balance, "field 'mTvAccountBalance'", TextView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_recharge, "method 'onRecharge'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecharge();
            }
        });
    }

}
