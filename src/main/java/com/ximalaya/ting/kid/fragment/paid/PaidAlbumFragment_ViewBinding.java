/*
 * Wires PaidAlbumFragment's views and click handlers from a root view in the ButterKnife style,
 * and undoes that wiring in unbind.
 */
package com.ximalaya.ting.kid.fragment.paid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class PaidAlbumFragment_ViewBinding implements Unbinder {
    private PaidAlbumFragment target;
    /**
     * These views are kept only so unbind can detach their click listeners.
     */
    private View goHomeView;
    private View rechargeView;

    /**
     * Each lookup throws if its id is missing from the layout, and the message names the field or
     * method involved. tv_go_home fills mTvAdd and calls goHome; tv_recharge has no field and only
     * calls onRecharge.
     */
    public PaidAlbumFragment_ViewBinding(PaidAlbumFragment target, View source) {
        this.target = target;
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        target.mEmptyView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_go_home, "field 'mTvAdd' and method 'goHome'");
        target.mTvAdd = butterknife.internal.Utils.castView(view, R.id.tv_go_home, "field 'mTvAdd'", TextView.class);
        goHomeView = view;
        // DebouncingOnClickListener ignores a click that follows another too closely, so quick
        // repeated taps do not run goHome or onRecharge twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goHome();
            }
        });
        target.mTvAccountBalance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_account_balance, "field 'mTvAccountBalance'", TextView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_recharge, "method 'onRecharge'");
        rechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecharge();
            }
        });
    }

    /**
     * Clears the bound fields and click handlers. Unbinding twice throws, as in ButterKnife.
     */
    @Override
    public void unbind() {
        PaidAlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mTvAdd = null;
        target.mTvAccountBalance = null;
        goHomeView.setOnClickListener(null);
        goHomeView = null;
        rechargeView.setOnClickListener(null);
        rechargeView = null;
    }
}
