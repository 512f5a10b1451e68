/*
 * Lets the user choose how to pay for a product, by xi-point balance, Alipay or WeChat, and then
 * either pay or top up. Callers chain bind, which starts observing and refreshing the balance, and
 * setPaymentInfo, which fills the product name and price. The balance observer switches between
 * the loading, error and content groups and keeps the pay button label in step with whether the
 * balance covers the price. The chosen mode lives in payMode, is mirrored into the selected state
 * of the three option groups, and is reset to the default on every setVisibility call.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.pay.wxpay.WxPayConfig;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.model.payment.PaymentInfo;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.payment.xipoint.XiPointViewModel;
import com.ximalaya.ting.kid.util.PayModeUtils;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.miroria.pad.tingkid.R;

import java.math.BigDecimal;

public class PaymentModeView extends LinearLayout {

    public interface OnActionListener {
        void onActionClose();
        void onActionBack();
        void onActionPay(PayMode payMode);
        void onActionRecharge(BigDecimal minRechargeAmount);
    }

    @BindView(R.id.btn_pay)
    Button mBtnPay;
    @BindView(R.id.txt_title)
    TextView mTxtTitle;

    @BindView(R.id.grp_xi_point)
    View mGrpXiPoint;
    @BindView(R.id.txt_balance)
    TextView mTxtBalance;

    @BindView(R.id.grp_ali_pay)
    View mGrpAliPay;

    @BindView(R.id.grp_wx_pay)
    View mGrpWxPay;

    @BindView(R.id.txt_product_name)
    TextView mTxtProductName;

    @BindView(R.id.txt_pay_price)
    TextView mTxtPayPrice;

    @BindView(R.id.grp_error)
    View mGrpError;
    @BindView(R.id.grp_loading)
    View mGrpLoading;
    @BindView(R.id.grp_content)
    View mGrpContent;

    private OnActionListener actionListener;

    private AccountService accountService;
    private XiPointViewModel balanceViewModel;
    private PayMode payMode;
    private BigDecimal balance;
    private PaymentInfo paymentInfo;

    private IWXAPI wxApi;

    public PaymentModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflation and binding must come before setPayMode, which touches the bound option groups.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_payment_mode, this);
        ButterKnife.bind(this, this);

        setPayMode(PayModeUtils.getDefaultPayMode());

        wxApi = WXAPIFactory.createWXAPI(context, WxPayConfig.appId, false);
        // The WeChat option is hidden when PayModeUtils reports WeChat pay disabled; whether the
        // app is installed is checked only at pay time.
        mGrpWxPay.setVisibility(PayModeUtils.enableWePay() ? VISIBLE : GONE);
    }

    private boolean isBalanceEnough() {
        // Compares the loaded balance with the price as BigDecimal, and an equal value counts as
        // enough: a balance of 30 against a price of 30 gives compareTo 0. Requires balance to
        // have been loaded.
        return balance.compareTo(new BigDecimal(getPrice())) >= 0;
    }

    private float getPrice() {
        // Without paymentInfo the price is 0, so any non-negative loaded balance counts as enough.
        if (paymentInfo == null) {
            return 0;
        }

        return accountService.isCurrentAccountVip() ? paymentInfo.getVipPrice() : paymentInfo.getPrice();
    }

    private void setPayMode(PayMode payMode) {
        // For ALIPAY, HICOIN or WECHAT exactly one of the three groups ends up selected; any other
        // value leaves all three unselected.
        this.payMode = payMode;
        mGrpAliPay.setSelected(this.payMode == PayMode.ALIPAY);
        mGrpXiPoint.setSelected(this.payMode == PayMode.HICOIN);
        mGrpWxPay.setSelected(this.payMode == PayMode.WECHAT);
    }

    public PaymentModeView hideXiPointOption() {
        mGrpXiPoint.setVisibility(GONE);
        // If the hidden option was the selected one, selection falls back to Alipay so a hidden
        // mode does not stay chosen.
        if (mGrpXiPoint.isSelected()) {
            setPayMode(PayMode.ALIPAY);
        }
        return this;
    }

    public PaymentModeView bind(AccountService accountService, XiPointViewModel balanceViewModel) {
        this.accountService = accountService;
        this.balanceViewModel = balanceViewModel;

        // observeForever keeps the observer active without any lifecycle owner, and refreshXiPoint
        // then asks the view model for a fresh balance.
        balanceViewModel.getXiPointLiveData().observeForever(balanceState);
        this.balanceViewModel.refreshXiPoint();

        // Tapping the error group retries the balance load.
        mGrpError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentModeView.this.balanceViewModel.refreshXiPoint();
            }
        });
        return this;
    }

    public PaymentModeView setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
        refreshProductInfo();
        return this;
    }

    public PaymentModeView setTitle(int resId) {
        mTxtTitle.setText(resId);
        return this;
    }

    public void refreshProductInfo() {
        // Does nothing until paymentInfo is set; setPaymentInfo calls it right after storing the
        // info.
        if (paymentInfo == null) {
            return;
        }

        mTxtProductName.setText(paymentInfo.getProductName());
        mTxtPayPrice.setText(getContext().getString(R.string.fmt_pay_mode_price, VipTextUtils.formatPrice(getPrice())));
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
        // 添加点击支付的埋点
        new Event().setServiceId("click").setCurItem(
                new Event.Item().setModule("pay_type").setItem("confirm")
        ).send();

        // For WeChat, a missing WeChat app stops here with a toast and no listener call.
        if (payMode == PayMode.WECHAT && !wxApi.isWXAppInstalled()) {
            ToastUtils.showLongToastById(getContext(), R.string.tips_install_wechat);
            return;
        }

        if (payMode == PayMode.HICOIN && !isBalanceEnough()) {
            // With too little balance the listener receives the shortfall: a price of 30 and a
            // balance of 12.5 give a minimum recharge of 17.5.
            actionListener.onActionRecharge(new BigDecimal(getPrice()).subtract(balance));
        } else {
            actionListener.onActionPay(payMode);
        }
    }

    @OnClick
    void onAliPayClick() {
        // 添加支付宝支付的埋点
        new Event().setServiceId("click").setCurItem(
                new Event.Item().setModule("pay_type").setItem("alipay")
        ).send();
        mBtnPay.setText(R.string.lbl_payment_confirm);
        setPayMode(PayMode.ALIPAY);
    }

    @OnClick
    void onXiPointPayClick() {
        // 添加西点支付的埋点
        new Event().setServiceId("click").setCurItem(
                new Event.Item().setModule("pay_type").setItem("xidian")
        ).send();
        // The label is chosen from the balance before the mode switches; with too little balance
        // the button shows the charge-and-pay text.
        mBtnPay.setText(isBalanceEnough() ? R.string.lbl_payment_confirm : R.string.lbl_charge_and_pay);
        setPayMode(PayMode.HICOIN);
    }

    @OnClick
    void onWxPayClick() {
        // 添加微信支付的埋点
        new Event().setServiceId("click").setCurItem(
                new Event.Item().setModule("pay_type").setItem("wechat")
        ).send();
        mBtnPay.setText(R.string.lbl_payment_confirm);
        setPayMode(PayMode.WECHAT);
    }

    /**
     * Drives the three state groups from the balance load: loading and error each show only their
     * own group. Success stores the balance, shows the content, formats the balance text and
     * recomputes the pay button label.
     */
    private ResultObserver<BigDecimal> balanceState = new ResultObserver<>(new ResultObserver.Callback2<BigDecimal>() {
        @Override
        public void onLoading() {
            mGrpError.setVisibility(INVISIBLE);
            mGrpLoading.setVisibility(VISIBLE);
            mGrpContent.setVisibility(INVISIBLE);
        }

        @Override
        public void onError(Throwable x) {
            mGrpError.setVisibility(VISIBLE);
            mGrpLoading.setVisibility(INVISIBLE);
            mGrpContent.setVisibility(INVISIBLE);
        }

        @Override
        public void onSuccess(BigDecimal data) {
            PaymentModeView.this.balance = data;
            mGrpError.setVisibility(INVISIBLE);
            mGrpLoading.setVisibility(INVISIBLE);
            mGrpContent.setVisibility(VISIBLE);

            mTxtBalance.setText(getContext().getString(R.string.fmt_xi_point_balance, VipTextUtils.formatPrice(data.floatValue())));

            // Same rule as onXiPointPayClick: only HICOIN with too little balance shows the
            // charge-and-pay label.
            mBtnPay.setText(
                    payMode == PayMode.HICOIN && !isBalanceEnough() ? R.string.lbl_charge_and_pay : R.string.lbl_payment_confirm
            );
        }
    });

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every call, including hiding, resets the mode to the default and recomputes the label.
        setPayMode(PayModeUtils.getDefaultPayMode());
        // The balance != null check covers calls before the first successful load, when there is
        // nothing to compare, and the label then stays on payment confirm.
        mBtnPay.setText(
                payMode == PayMode.HICOIN && balance != null && !isBalanceEnough() ? R.string.lbl_charge_and_pay : R.string.lbl_payment_confirm
        );
        super.setVisibility(visibility);
    }
}
