/*
 * Binds PaymentFailureView to its layout: the customer care text is stored in its field and made
 * clickable, while close, back and pay are looked up only to attach click handlers. unbind drops
 * the single stored field.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class PaymentFailureView_ViewBinding implements Unbinder {
    private PaymentFailureView target;

    public PaymentFailureView_ViewBinding(PaymentFailureView target, View source) {
        this.target = target;
        // One lookup serves both the field and the listener; castView then checks that the view is
        // a TextView.
        View view = Utils.findRequiredView(source, R.id.btn_customer_care, "field 'mTxtCustomerCare' and method 'onCustomerCareClick'");
        target.mTxtCustomerCare = Utils.castView(view, R.id.btn_customer_care, "field 'mTxtCustomerCare'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCustomerCareClick();
            }
        });
        // Every listener is a DebouncingOnClickListener, so a quick repeat tap does not call the
        // target method twice.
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
        Utils.findRequiredView(source, R.id.btn_pay, "method 'onPayClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPayClick();
            }
        });
    }

    /**
     * Drops the bound views from the target; unbinding twice is an error.
     */
    @Override
    public void unbind() {
        PaymentFailureView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Only mTxtCustomerCare is a field, so it is the only view reference cleared; the button
        // listeners stay attached.
        this.target = null;
        target.mTxtCustomerCare = null;
    }
}
