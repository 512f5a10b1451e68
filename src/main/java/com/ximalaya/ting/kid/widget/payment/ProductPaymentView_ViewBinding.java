/*
 * Binds a ProductPaymentView to its layout. The constructor assigns sixteen view fields from
 * required ids and attaches debouncing click listeners that forward to the view's six click
 * handlers; unbind nulls the same sixteen fields. Two views, btn_close and txt_discount, serve as
 * both a field and a click source, while four buttons are bound for clicks only and are never
 * stored. Any missing id, or a view of the wrong class, makes the constructor throw an exception
 * naming the quoted field or method.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroria.pad.tingkid.R;

public class ProductPaymentView_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; that null is what makes a second unbind throw.
     */
    private ProductPaymentView target;

    /**
     * target is final so the anonymous listeners can call into it, and they keep that reference
     * even after unbind clears this.target.
     */
    public ProductPaymentView_ViewBinding(final ProductPaymentView target, View source) {
        this.target = target;
        // btn_close is both stored and made clickable; a tap calls onCloseClick, which reports
        // close to the listener.
        target.mBtnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onCloseClick'");
        target.mBtnClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
        target.mTxtProductName = Utils.findRequiredViewAsType(source, R.id.txt_product_name, "field 'mTxtProductName'", TextView.class);
        target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'mTxtPrice'", TextView.class);
        // Found as a View first so the same instance gets the click listener while the field holds
        // it cast to TextView; castView throws if it is not a TextView.
        View discountView = Utils.findRequiredView(source, R.id.txt_discount, "field 'mTxtDiscount' and method 'onDiscountClick'");
        target.mTxtDiscount = Utils.castView(discountView, R.id.txt_discount, "field 'mTxtDiscount'", TextView.class);
        discountView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDiscountClick();
            }
        });
        target.mTxtPayPrice = Utils.findRequiredViewAsType(source, R.id.txt_pay_price, "field 'mTxtPayPrice'", TextView.class);
        target.mGrpProductPayment = Utils.findRequiredView(source, R.id.grp_product_payment, "field 'mGrpProductPayment'");
        target.mGrpPaymentInstructions = Utils.findRequiredView(source, R.id.grp_payment_instructions, "field 'mGrpPaymentInstructions'");
        target.mTxtInstructions = Utils.findRequiredViewAsType(source, R.id.txtInstructions, "field 'mTxtInstructions'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_buy_title, "field 'mTvTitle'", TextView.class);
        target.llValidity = Utils.findRequiredViewAsType(source, R.id.ll_validity, "field 'llValidity'", LinearLayout.class);
        target.tvValidity = Utils.findRequiredViewAsType(source, R.id.txt_validity, "field 'tvValidity'", TextView.class);
        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'tvBalance'", TextView.class);
        target.llDiscount = Utils.findRequiredViewAsType(source, R.id.ll_discount, "field 'llDiscount'", LinearLayout.class);
        target.llBalance = Utils.findRequiredViewAsType(source, R.id.ll_balance, "field 'llBalance'", LinearLayout.class);
        target.tvInstructionsTitle = Utils.findRequiredViewAsType(source, R.id.txt_payment_instructions_title, "field 'tvInstructionsTitle'", TextView.class);
        target.llExtraItem = Utils.findRequiredViewAsType(source, R.id.ll_payment_extra_container, "field 'llExtraItem'", LinearLayout.class);
        // One local is reused for the four click-only buttons, so none of them is stored on the
        // target and unbind has nothing to clear for them.
        View view;
        // This button and the back button swap the two panels inside the view; closing the
        // instructions additionally notifies the listener.
        view = Utils.findRequiredView(source, R.id.btn_payment_instructions, "method 'onPaymentInstructionsClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPaymentInstructionsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close_payment_instructions, "method 'onClosePaymentInstructionsClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClosePaymentInstructionsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
        // The pay tap goes straight to the listener through onPayClick, with no local state
        // change.
        view = Utils.findRequiredView(source, R.id.btn_pay, "method 'onPayClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayClick();
            }
        });
    }

    /**
     * Drops the bound views from the target; unbinding twice is an error.
     */
    @Override
    public void unbind() {
        ProductPaymentView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled before the fields so a repeated call fails the check above instead of running
        // again.
        this.target = null;
        // Only fields are cleared; the listeners set on the views remain attached.
        target.mBtnClose = null;
        target.mTxtProductName = null;
        target.mTxtPrice = null;
        target.mTxtDiscount = null;
        target.mTxtPayPrice = null;
        target.mGrpProductPayment = null;
        target.mGrpPaymentInstructions = null;
        target.mTxtInstructions = null;
        target.mTvTitle = null;
        target.llValidity = null;
        target.tvValidity = null;
        target.tvBalance = null;
        target.llDiscount = null;
        target.llBalance = null;
        target.tvInstructionsTitle = null;
        target.llExtraItem = null;
    }
}
