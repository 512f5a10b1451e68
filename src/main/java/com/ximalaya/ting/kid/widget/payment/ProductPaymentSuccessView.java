/*
 * Shows the confirmation after a product purchase: the album name, an optional status indicator,
 * and the amount paid. setPayMode stores the mode, adjusts which groups are visible and then calls
 * refresh. refresh reads info, accountService and payMode to pick the format string and the price.
 * onDoneClick hands control back through OnActionListener.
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

import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.miroria.pad.tingkid.R;

public class ProductPaymentSuccessView extends LinearLayout {

    @BindView(R.id.txt_album_name)
    TextView mTxtAlbumName;
    @BindView(R.id.txt_pay_price)
    TextView mTxtPayPrice;
    @BindView(R.id.grp_content)
    View mGrpContent;
    @BindView(R.id.grp_loading)
    View mGrpLoading;
    @BindView(R.id.grp_error)
    View mGrpError;
    @BindView(R.id.grp_balance)
    View mGrpBalance;
    @BindView(R.id.txt_balance)
    TextView mTxtBalance;

    private ProductPaymentView.ProductPaymentInfo info;
    private AccountService accountService;
    private OnActionListener listener;
    private PayMode payMode;

    public ProductPaymentSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_album_payment_success, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Uses the VIP price when the current account is VIP and the regular price otherwise. For
     * example, a price of 1990 becomes 19.9f before being passed to VipTextUtils.formatPrice.
     */
    public void refresh() {
        mTxtAlbumName.setText(info.getName());
        // When showIndicator is false the compound drawables are not touched, so an indicator set
        // by an earlier call stays visible.
        if (info.showIndicator) {
            mTxtAlbumName.setCompoundDrawablesWithIntrinsicBounds(
                info.finished ? R.drawable.ic_album_finish_indicator : R.drawable.ic_album_updating_indicator,
                0,
                0,
                0
            );
        }
        // Prices are stored in cents
        mTxtPayPrice.setText(
            getContext().getString(payMode == PayMode.HICOIN ? R.string.fmt_xi_point_pay_success : R.string.fmt_price_pay_success,
                VipTextUtils.formatPrice((accountService.isCurrentAccountVip() ? info.getProduct().getVipPrice() : info.getProduct().getPrice()) / 100f)
            )
        );
    }

    /**
     * The annotation carries no id here; the binding attaches this handler to btn_done. listener
     * must have been set through setOnActionListener before the button is tapped.
     */
    @OnClick
    void onDoneClick() {
        listener.onActionDone();
    }

    public void setOnActionListener(OnActionListener l) {
        listener = l;
    }

    public void setPayMode(PayMode payMode) {
        this.payMode = payMode;
        // Only the non-HICOIN branch forces the content visible and hides error and loading.
        // INVISIBLE keeps their layout space, while GONE removes the balance group from layout.
        // The HICOIN branch leaves those three groups as they were.
        if (payMode == PayMode.HICOIN) {
            mGrpBalance.setVisibility(View.VISIBLE);
        } else {
            mGrpError.setVisibility(View.INVISIBLE);
            mGrpLoading.setVisibility(View.INVISIBLE);
            mGrpContent.setVisibility(View.VISIBLE);
            mGrpBalance.setVisibility(View.GONE);
        }
        // Runs after the mode is stored because refresh reads payMode to choose the format string.
        refresh();
    }

    public interface OnActionListener {

        void onActionDone();
    }
}
