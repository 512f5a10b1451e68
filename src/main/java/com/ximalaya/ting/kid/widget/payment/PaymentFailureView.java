/*
 * Shows the payment failure screen and turns each of its four buttons into a call on
 * OnActionListener: close, back, pay again and customer care. The customer care label is built
 * from an HTML-formatted string resource.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroria.pad.tingkid.R;

public class PaymentFailureView extends LinearLayout {

    public interface OnActionListener {
        void onActionClose();
        void onActionBack();
        void onActionPay();
        void onActionCustomerCare();
    }

    @BindView(R.id.btn_customer_care)
    TextView mTxtCustomerCare;

    private OnActionListener actionListener;

    public PaymentFailureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_payment_failure, this);
        ButterKnife.bind(this, this);

        // Html.fromHtml turns markup in the resource into styled text, so tags in the string
        // render instead of appearing literally.
        mTxtCustomerCare.setText(Html.fromHtml(getContext().getString(R.string.lbl_contact_customer_care_for_payment)));
    }

    @OnClick
    void onCustomerCareClick() {
        // Each click handler calls actionListener directly, so setOnActionListener must be called
        // before any button can be tapped.
        actionListener.onActionCustomerCare();
    }

    @OnClick
    void onCloseClick() {
        actionListener.onActionClose();
    }

    @OnClick
    void onBackClick() {
        actionListener.onActionBack();
    }

    @OnClick
    void onPayClick() {
        actionListener.onActionPay();
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }
}
