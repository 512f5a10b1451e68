package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.tencent.smtt.sdk.WebView;
import com.miroria.pad.tingkid.R;

public class AlbumPaymentView_ViewBinding implements Unbinder {
    public AlbumPaymentView_ViewBinding(AlbumPaymentView target, View source) {
        // The close button is kept as a field and is also routed to onCloseClick.
        target.mBtnClose = c.b(source, R.id.btn_close, "field 'mBtnClose' and method 'onCloseClick'");
        target.mBtnClose.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onCloseClick();
            }
        });
        target.mTxtAlbumName = c.c(source, R.id.txt_album_name, "field 'mTxtAlbumName'", TextView.class);
        target.mTxtPrice = c.c(source, R.id.txt_price, "field 'mTxtPrice'", TextView.class);
        // The discount text is both a field and a click target. The view is looked up once and
        // reused for the typed field and for the listener.
        View view = c.b(source, R.id.txt_discount, "field 'mTxtDiscount' and method 'onDiscountClick'");
        target.mTxtDiscount = c.a(view, R.id.txt_discount, "field 'mTxtDiscount'", TextView.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onDiscountClick();
            }
        });
        target.mTxtPayPrice = c.c(source, R.id.txt_pay_price, "field 'mTxtPayPrice'", TextView.class);
        target.mGrpAlbumPayment = c.b(source, R.id.grp_album_payment, "field 'mGrpAlbumPayment'");
        target.mGrpPaymentInstructions = c.b(source, R.id.grp_payment_instructions, "field 'mGrpPaymentInstructions'");
        target.mWebView = c.c(source, R.id.web_view, "field 'mWebView'", WebView.class);
        target.mTvTitle = c.c(source, R.id.tv_buy_title, "field 'mTvTitle'", TextView.class);
        target.llValidity = c.c(source, R.id.ll_validity, "field 'llValidity'", LinearLayout.class);
        target.tvValidity = c.c(source, R.id.txt_validity, "field 'tvValidity'", TextView.class);
        target.tvBalance = c.c(source, R.id.txt_balance, "field 'tvBalance'", TextView.class);
        target.llDiscount = c.c(source, R.id.ll_discount, "field 'llDiscount'", LinearLayout.class);
        target.llBalance = c.c(source, R.id.ll_balance, "field 'llBalance'", LinearLayout.class);
        target.tvInstructionsTitle = c.c(source, R.id.txt_payment_instructions_title, "field 'tvInstructionsTitle'", TextView.class);
        target.mViewGap = c.b(source, R.id.view_gap, "field 'mViewGap'");
        // The buttons below have click handlers only, with no fields.
        c.b(source, R.id.btn_payment_instructions, "method 'onPaymentInstructionsClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onPaymentInstructionsClick();
            }
        });
        // Closing from the instructions pane first returns to the payment pane, then closes.
        c.b(source, R.id.btn_close_payment_instructions, "method 'onClosePaymentInstructionsClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onClosePaymentInstructionsClick();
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
