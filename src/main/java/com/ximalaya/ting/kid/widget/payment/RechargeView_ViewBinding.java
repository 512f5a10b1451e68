/*
 * ButterKnife binder for RechargeView, found by name when the constructor calls ButterKnife.bind.
 * It assigns every @BindView field from the inflated tree, casting where the field type is
 * narrower than View, and routes grp_error clicks to onErrorClick. unbind nulls the same fields
 * and marks the binder as used.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class RechargeView_ViewBinding implements Unbinder {
    private RechargeView target;

    public RechargeView_ViewBinding(RechargeView target, View source) {
        this.target = target;
        // Each required lookup throws with the field's name when the id is not in the layout, so
        // binding stops at the first missing view.
        target.mBtnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose'");
        target.mBtnBack = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack'");
        target.mBtnRecharge = Utils.findRequiredViewAsType(source, R.id.btn_recharge, "field 'mBtnRecharge'", Button.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        target.mTxtShortage = Utils.findRequiredViewAsType(source, R.id.txt_shortage, "field 'mTxtShortage'", TextView.class);
        target.mPaymentFailureView = Utils.findRequiredViewAsType(source, R.id.payment_failure_view, "field 'mPaymentFailureView'", PaymentFailureView.class);
        target.mGrpLoading = Utils.findRequiredView(source, R.id.grp_loading, "field 'mGrpLoading'");
        View view = Utils.findRequiredView(source, R.id.grp_error, "field 'mGrpError' and method 'onErrorClick'");
        target.mGrpError = view;
        // The debouncing listener collapses taps that arrive together into one onErrorClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onErrorClick();
            }

        });
        target.mGrpContent = Utils.findRequiredView(source, R.id.grp_content, "field 'mGrpContent'");
        target.mPaymentModeView = Utils.findRequiredViewAsType(source, R.id.payment_mode_view, "field 'mPaymentModeView'", PaymentModeView.class);
    }

    /**
     * Drops the bound views from the target; unbinding twice is an error.
     */
    @Override
    public void unbind() {
        RechargeView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Only the fields are cleared; the grp_error click listener stays on the view.
        target.mBtnClose = null;
        target.mBtnBack = null;
        target.mBtnRecharge = null;
        target.mRecyclerView = null;
        target.mTxtShortage = null;
        target.mPaymentFailureView = null;
        target.mGrpLoading = null;
        target.mGrpError = null;
        target.mGrpContent = null;
        target.mPaymentModeView = null;
    }
}
