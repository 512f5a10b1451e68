/*
 * Connects AlbumPaymentView to its layout: each bound field is filled from source by id, and six
 * buttons get click handlers that call the matching target method. The close button and the
 * discount text are both stored and clickable, while the other four buttons are only clickable and
 * not kept. unbind clears the stored fields and the reference to the target.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.miroria.pad.tingkid.R;

public class AlbumPaymentView_ViewBinding implements Unbinder {
    private AlbumPaymentView target;

    public AlbumPaymentView_ViewBinding(AlbumPaymentView target, View source) {
        this.target = target;
        // Fields of plain View type use findRequiredView; typed fields use findRequiredViewAsType,
        // which also checks the class and fails with the description text if the view is missing
        // or of the wrong type.
        target.mBtnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onCloseClick'");
        // The listener captures the constructor's target parameter, so it does not read
        // this.target.
        target.mBtnClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        target.mTxtAlbumName = Utils.findRequiredViewAsType(source, R.id.txt_album_name, "field 'mTxtAlbumName'", TextView.class);
        target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'mTxtPrice'", TextView.class);
        // The discount view is looked up once as a plain View so the same instance can be cast
        // into the TextView field and also receive its click listener.
        View view = Utils.findRequiredView(source, R.id.txt_discount, "field 'mTxtDiscount' and method 'onDiscountClick'");
        // castView fails with the field description when the view is not a TextView.
        target.mTxtDiscount = Utils.castView(view, R.id.txt_discount, "field 'mTxtDiscount'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDiscountClick();
            }
        });
        target.mTxtPayPrice = Utils.findRequiredViewAsType(source, R.id.txt_pay_price, "field 'mTxtPayPrice'", TextView.class);
        target.mGrpAlbumPayment = Utils.findRequiredView(source, R.id.grp_album_payment, "field 'mGrpAlbumPayment'");
        target.mGrpPaymentInstructions = Utils.findRequiredView(source, R.id.grp_payment_instructions, "field 'mGrpPaymentInstructions'");
        // The WebView type here comes from the imported com.tencent.smtt.sdk package, so the
        // layout must declare that class at this id.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_buy_title, "field 'mTvTitle'", TextView.class);
        target.llValidity = Utils.findRequiredViewAsType(source, R.id.ll_validity, "field 'llValidity'", LinearLayout.class);
        target.tvValidity = Utils.findRequiredViewAsType(source, R.id.txt_validity, "field 'tvValidity'", TextView.class);
        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'tvBalance'", TextView.class);
        target.llDiscount = Utils.findRequiredViewAsType(source, R.id.ll_discount, "field 'llDiscount'", LinearLayout.class);
        target.llBalance = Utils.findRequiredViewAsType(source, R.id.ll_balance, "field 'llBalance'", LinearLayout.class);
        target.tvInstructionsTitle = Utils.findRequiredViewAsType(source, R.id.txt_payment_instructions_title, "field 'tvInstructionsTitle'", TextView.class);
        target.mViewGap = Utils.findRequiredView(source, R.id.view_gap, "field 'mViewGap'");
        // These buttons are needed only for their clicks, so the lookup result is not stored; each
        // still fails binding if its id is missing from the layout.
        Utils.findRequiredView(source, R.id.btn_payment_instructions, "method 'onPaymentInstructionsClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPaymentInstructionsClick();
            }
        });
        // Routes to onClosePaymentInstructionsClick, which restores the purchase panel and then
        // reports close.
        Utils.findRequiredView(source, R.id.btn_close_payment_instructions, "method 'onClosePaymentInstructionsClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClosePaymentInstructionsClick();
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
        AlbumPaymentView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling this.target before the fields makes a repeated unbind reach the exception above.
        this.target = null;
        target.mBtnClose = null;
        target.mTxtAlbumName = null;
        target.mTxtPrice = null;
        target.mTxtDiscount = null;
        target.mTxtPayPrice = null;
        target.mGrpAlbumPayment = null;
        target.mGrpPaymentInstructions = null;
        target.mWebView = null;
        target.mTvTitle = null;
        target.llValidity = null;
        target.tvValidity = null;
        target.tvBalance = null;
        target.llDiscount = null;
        target.llBalance = null;
        target.tvInstructionsTitle = null;
        target.mViewGap = null;
    }
}
