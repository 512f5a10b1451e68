package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.miroria.pad.tingkid.R;

public class PaymentFailureView_ViewBinding implements Unbinder {
    public PaymentFailureView_ViewBinding(PaymentFailureView target, View source) {
        // The customer care view is needed as a field for its HTML text and also as a click
        // target, so it is looked up once and used for both.
        View view = c.b(source, R.id.btn_customer_care, "field 'mTxtCustomerCare' and method 'onCustomerCareClick'");
        target.mTxtCustomerCare = c.a(view, R.id.btn_customer_care, "field 'mTxtCustomerCare'", TextView.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onCustomerCareClick();
            }
        });
        // Close, back and pay buttons are click-only and route to the matching handlers.
        c.b(source, R.id.btn_close, "method 'onCloseClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onCloseClick();
            }
        });
        c.b(source, R.id.btn_back, "method 'onBackClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onBackClick();
            }
        });
        c.b(source, R.id.btn_pay, "method 'onPayClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onPayClick();
            }
        });
    }
}
