/*
 * Wires a PaymentModeView to its inflated layout using ButterKnife. The constructor looks up each
 * required child of source by id, stores it in the target's fields, and attaches click listeners
 * that forward to the target's handler methods. unbind later clears those fields. Every lookup is
 * required, so a layout that lacks any of these ids, or holds a view of the wrong class there,
 * makes the constructor throw an exception naming the field or method quoted in the description
 * string.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class PaymentModeView_ViewBinding implements Unbinder {

    /**
     * Held only so unbind can clear it; it becomes null after the first unbind, which is how a
     * second call is detected.
     */
    private PaymentModeView target;

    /**
     * Each handler is wrapped in a DebouncingOnClickListener, so a quick burst of taps calls a
     * handler once rather than repeatedly.
     */
    public PaymentModeView_ViewBinding(PaymentModeView target, View source) {
        this.target = target;
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        target.mTxtBalance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'mTxtBalance'", TextView.class);
        target.mTxtProductName = Utils.findRequiredViewAsType(source, R.id.txt_product_name, "field 'mTxtProductName'", TextView.class);
        target.mTxtPayPrice = Utils.findRequiredViewAsType(source, R.id.txt_pay_price, "field 'mTxtPayPrice'", TextView.class);
        // The three payment-option groups are kept as fields and are also made clickable, each
        // forwarding to its own handler on the target.
        target.mGrpAliPay = Utils.findRequiredView(source, R.id.grp_ali_pay, "field 'mGrpAliPay' and method 'onAliPayClick'");
        target.mGrpAliPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAliPayClick();
            }
        });
        target.mGrpXiPoint = Utils.findRequiredView(source, R.id.grp_xi_point, "field 'mGrpXiPoint' and method 'onXiPointPayClick'");
        target.mGrpXiPoint.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onXiPointPayClick();
            }
        });
        target.mGrpWxPay = Utils.findRequiredView(source, R.id.grp_wx_pay, "field 'mGrpWxPay' and method 'onWxPayClick'");
        target.mGrpWxPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWxPayClick();
            }
        });
        target.mGrpLoading = Utils.findRequiredView(source, R.id.grp_loading, "field 'mGrpLoading'");
        target.mGrpError = Utils.findRequiredView(source, R.id.grp_error, "field 'mGrpError'");
        target.mGrpContent = Utils.findRequiredView(source, R.id.grp_content, "field 'mGrpContent'");
        // The pay button is found once as a plain View and then cast to Button for the field, so
        // the same instance carries the listener; castView throws if the layout holds something
        // other than a Button under this id.
        View view = Utils.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay' and method 'onPayClick'");
        target.mBtnPay = Utils.castView(view, R.id.btn_pay, "field 'mBtnPay'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPayClick();
            }
        });
        // Close and back are bound for their clicks only and get no field, so unbind has nothing
        // to clear for them.
        Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    /**
     * Drops the bound views from the target; unbinding twice is an error.
     */
    @Override
    public void unbind() {
        PaymentModeView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that a repeated unbind fails the check above instead of
        // running again.
        this.target = null;
        // Only the fields this binding assigned are nulled; the listeners attached to the views
        // stay in place.
        target.mTxtTitle = null;
        target.mTxtBalance = null;
        target.mTxtProductName = null;
        target.mTxtPayPrice = null;
        target.mGrpAliPay = null;
        target.mGrpXiPoint = null;
        target.mGrpWxPay = null;
        target.mGrpLoading = null;
        target.mGrpError = null;
        target.mGrpContent = null;
        target.mBtnPay = null;
    }
}
