/*
 * Shows a product purchase sheet with two panels that swap in place: the payment panel and a
 * payment-instructions panel. Taps on the bound buttons either toggle those panels locally or
 * report to an OnActionListener to close, pay or buy VIP. The buy-VIP route is taken only for
 * accounts that AccountService reports as non-VIP. ProductPaymentInfo extends ProductInfo with the
 * two flags that ProductPaymentSuccessView reads to draw its album indicator.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ximalaya.ting.kid.domain.model.payment.ProductInfo;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.miroria.pad.tingkid.R;

public class ProductPaymentView extends LinearLayout {

    @BindView(R.id.btn_close)
    View mBtnClose;
    @BindView(R.id.txt_product_name)
    TextView mTxtProductName;
    @BindView(R.id.txt_price)
    TextView mTxtPrice;
    @BindView(R.id.txt_discount)
    TextView mTxtDiscount;
    @BindView(R.id.txt_pay_price)
    TextView mTxtPayPrice;
    @BindView(R.id.grp_product_payment)
    View mGrpProductPayment;
    @BindView(R.id.grp_payment_instructions)
    View mGrpPaymentInstructions;
    @BindView(R.id.txtInstructions)
    TextView mTxtInstructions;
    @BindView(R.id.tv_buy_title)
    TextView mTvTitle;
    @BindView(R.id.ll_validity)
    LinearLayout llValidity;
    @BindView(R.id.txt_validity)
    TextView tvValidity;
    @BindView(R.id.txt_balance)
    TextView tvBalance;
    @BindView(R.id.ll_discount)
    LinearLayout llDiscount;
    @BindView(R.id.ll_balance)
    LinearLayout llBalance;
    @BindView(R.id.txt_payment_instructions_title)
    TextView tvInstructionsTitle;
    @BindView(R.id.ll_payment_extra_container)
    LinearLayout llExtraItem;

    private OnActionListener listener;
    private AccountService accountService;

    /**
     * Inflates the layout into this view and binds every annotated field before returning.
     */
    public ProductPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_product_payment, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Restores the payment panel; INVISIBLE keeps the hidden instructions panel's space in the
     * layout.
     */
    @OnClick
    void onBackClick() {
        mGrpPaymentInstructions.setVisibility(View.INVISIBLE);
        mGrpProductPayment.setVisibility(View.VISIBLE);
    }

    /**
     * listener is called without being checked, so setOnActionListener must run before any
     * forwarding tap.
     */
    @OnClick
    void onCloseClick() {
        listener.onActionClose();
    }

    /**
     * Resets to the payment panel before reporting close, so the sheet shows that panel if it is
     * opened again.
     */
    @OnClick
    void onClosePaymentInstructionsClick() {
        onBackClick();
        listener.onActionClose();
    }

    /**
     * For VIP accounts a tap on the discount does nothing.
     */
    @OnClick
    void onDiscountClick() {
        if (!accountService.isCurrentAccountVip()) {
            listener.onActionBuyVip();
        }
    }

    @OnClick
    void onPayClick() {
        listener.onActionPay();
    }

    /**
     * The reverse of onBackClick: it shows instructions and hides the payment panel while keeping
     * that panel's space.
     */
    @OnClick
    void onPaymentInstructionsClick() {
        mGrpPaymentInstructions.setVisibility(View.VISIBLE);
        mGrpProductPayment.setVisibility(View.INVISIBLE);
    }

    public void setOnActionListener(OnActionListener l) {
        listener = l;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public interface OnActionListener {

        void onActionBuyVip();

        void onActionClose();

        void onActionPay();
    }

    /**
     * The protected constructor passes null for all five ProductInfo arguments, so instances are
     * created only by subclasses or by code in this package.
     */
    public static class ProductPaymentInfo extends ProductInfo {

        // Whether an album status indicator is shown next to the name
        public boolean showIndicator;
        // Selects the finished indicator instead of the updating one
        public boolean finished;

        protected ProductPaymentInfo() {
            super(null, null, null, null, null);
        }
    }
}
