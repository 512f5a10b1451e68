/*
 * Holds the album purchase panel and a payment instructions panel in one view and switches between
 * them by visibility. Close, buy-VIP and pay taps are forwarded to OnActionListener, while the
 * instructions and back buttons only swap the two panels locally. Closing from the instructions
 * panel first swaps back, so the purchase panel is the one showing next time. Tapping the discount
 * asks for a VIP purchase only when the current account is not VIP.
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

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.miroria.pad.tingkid.R;

public class AlbumPaymentView extends LinearLayout {

    public interface OnActionListener {
        void onActionClose();
        void onActionBuyVip();
        void onActionPay();
    }

    @BindView(R.id.btn_close)
    View mBtnClose;

    @BindView(R.id.txt_album_name)
    TextView mTxtAlbumName;
    @BindView(R.id.txt_price)
    TextView mTxtPrice;
    @BindView(R.id.txt_discount)
    TextView mTxtDiscount;
    @BindView(R.id.txt_pay_price)
    TextView mTxtPayPrice;

    // region payment instruction
    @BindView(R.id.grp_album_payment)
    View mGrpAlbumPayment;
    @BindView(R.id.grp_payment_instructions)
    View mGrpPaymentInstructions;
    @BindView(R.id.web_view)
    WebView mWebView;

    private OnActionListener actionListener;
    private AccountService accountService;

    @BindView(R.id.ll_validity)
    LinearLayout llValidity;
    @BindView(R.id.ll_discount)
    LinearLayout llDiscount;
    @BindView(R.id.ll_balance)
    LinearLayout llBalance;
    @BindView(R.id.txt_validity)
    TextView tvValidity;
    @BindView(R.id.txt_balance)
    TextView tvBalance;
    @BindView(R.id.txt_payment_instructions_title)
    TextView tvInstructionsTitle;
    @BindView(R.id.view_gap)
    View mViewGap;
    @BindView(R.id.tv_buy_title)
    TextView mTvTitle;

    public AlbumPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_album_payment, this);
        setOrientation(VERTICAL);
        ButterKnife.bind(this, this);
    }

    @OnClick
    void onPaymentInstructionsClick() {
        mGrpPaymentInstructions.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden panel taking part in layout, holding its
        // space.
        mGrpAlbumPayment.setVisibility(INVISIBLE);
    }

    @OnClick
    void onClosePaymentInstructionsClick() {
        // The purchase panel is restored before the listener is told, so the listener sees the
        // view already back in its default state.
        onBackClick();
        actionListener.onActionClose();
    }

    @OnClick
    void onCloseClick() {
        actionListener.onActionClose();
    }

    @OnClick
    void onDiscountClick() {
        // For a VIP account the tap is ignored.
        if (!accountService.isCurrentAccountVip()) {
            actionListener.onActionBuyVip();
        }
    }

    @OnClick
    void onBackClick() {
        mGrpPaymentInstructions.setVisibility(INVISIBLE);
        mGrpAlbumPayment.setVisibility(VISIBLE);
    }

    @OnClick
    void onPayClick() {
        actionListener.onActionPay();
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }
}
