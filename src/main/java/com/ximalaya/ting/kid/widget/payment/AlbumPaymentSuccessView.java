/*
 * Shows the result after an album purchase: the album name with a finished or updating badge, and
 * the amount paid. setPayMode decides which of the content, loading, error and balance groups are
 * visible, then calls refresh. refresh fills the texts from paymentInfo, choosing the wording by
 * pay mode and the amount by VIP status. The done button reports back through OnActionListener.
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

import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.miroria.pad.tingkid.R;

public class AlbumPaymentSuccessView extends LinearLayout {

    public interface OnActionListener {
        void onActionDone();
    }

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

    private PayMode payMode;
    private OnActionListener actionListener;

    private AlbumPaymentInfo paymentInfo;
    private AccountService accountService;

    public AlbumPaymentSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_album_payment_success, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Reads paymentInfo and accountService, so both must be non-null when this runs; a null
     * payMode simply takes the non-HICOIN wording.
     */
    public void refresh() {
        mTxtAlbumName.setText(paymentInfo.albumName);
        // Only the left drawable is set; the zeros leave top, right and bottom empty.
        mTxtAlbumName.setCompoundDrawablesWithIntrinsicBounds(
                paymentInfo.isFinished
                        ? R.drawable.ic_album_finish_indicator
                        : R.drawable.ic_album_updating_indicator,
                0, 0, 0
        );

        // The format string is picked by pay mode, and the amount is the VIP price for a VIP
        // account and the normal price otherwise.
        mTxtPayPrice.setText(getContext().getString(
                payMode == PayMode.HICOIN
                        ? R.string.fmt_xi_point_pay_success
                        : R.string.fmt_price_pay_success,
                VipTextUtils.formatPrice(
                        accountService.isCurrentAccountVip() ? paymentInfo.getVipPrice() : paymentInfo.getPrice()
                )
        ));
    }

    @OnClick
    void onDoneClick() {
        // A listener must be set through setOnActionListener before the done button is tapped.
        actionListener.onActionDone();
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void setPayMode(PayMode payMode) {
        this.payMode = payMode;

        // With HICOIN only the balance group is made visible and the other groups keep their
        // current visibility. Any other mode forces the content group visible and hides the error,
        // loading and balance groups.
        if (payMode == PayMode.HICOIN) {
            mGrpBalance.setVisibility(VISIBLE);
        } else {
            mGrpError.setVisibility(INVISIBLE);
            mGrpLoading.setVisibility(INVISIBLE);
            mGrpContent.setVisibility(VISIBLE);
            mGrpBalance.setVisibility(GONE);
        }

        refresh();
    }
}
