/*
 * Lets the user buy xi points. SKUs arrive from XiPointSkuViewModel through loadCallbackHolder
 * into SkuAdapter's two-column grid. The recharge button opens PaymentModeView with the selected
 * amount, and a chosen pay mode places an order whose OrderInfo goes to PayActionHelper, whose
 * result picks the next panel. Five panels (content, loading, error, payment mode, failure) share
 * one space, and state changes swap their visibility. The host must call setOnActionListener and
 * init before the user acts and release when done, and every payment step reads skuAdapter's
 * selection and customValue.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ximalaya.ting.android.opensdk.jspay.PayActionHelper;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.kid.domain.model.payment.OrderInfo;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.model.payment.PaymentInfo;
import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.payment.xipoint.XiPointSkuViewModel;
import com.ximalaya.ting.kid.payment.xipoint.XiPointViewModel;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.ximalaya.ting.kid.widget.GridEdgeSpacingDecoration;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.math.BigDecimal;
import java.util.List;

public class RechargeView extends LinearLayout {
    @BindView(R.id.payment_mode_view)
    PaymentModeView mPaymentModeView;

    @BindView(R.id.grp_content)
    View mGrpContent;
    @BindView(R.id.btn_recharge)
    Button mBtnRecharge;
    @BindView(R.id.grp_error)
    View mGrpError;
    @BindView(R.id.grp_loading)
    View mGrpLoading;
    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;
    @BindView(R.id.payment_failure_view)
    PaymentFailureView mPaymentFailureView;
    @BindView(R.id.txt_shortage)
    TextView mTxtShortage;

    @BindView(R.id.btn_close)
    View mBtnClose;
    @BindView(R.id.btn_back)
    View mBtnBack;

    private SkuAdapter skuAdapter;
    private OnActionListener listener;
    private PayActionHelper payActionHelper;
    private XiPointSkuViewModel viewModel;

    /**
     * Amount the user lacks; refreshSelection uses it to preselect the first SKU that covers it.
     */
    private BigDecimal shortage;

    private ServiceLocator paymentService;

    private BaseActivity activity;


    public RechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_recharge, this);
        // ButterKnife fills the @BindView fields here, so they are null before this line.
        ButterKnife.bind(this, this);

        // Field initializers run before the constructor body, so buttonClickListener already
        // exists here. These two buttons forward to the host listener, which must be set before
        // they are tapped.
        mGrpContent.findViewById(R.id.btn_close).setOnClickListener(buttonClickListener);
        mGrpContent.findViewById(R.id.btn_back).setOnClickListener(buttonClickListener);


        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        // Two columns; the decoration below is given the same span count.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        mRecyclerView.addItemDecoration(new GridEdgeSpacingDecoration(2, DensityUtil.dpToPx(context, 8.0F), true));
        skuAdapter = new SkuAdapter(context);
        mRecyclerView.setAdapter(skuAdapter);

        mPaymentModeView.setTitle(R.string.title_recharge);
        mPaymentModeView.hideXiPointOption();
        // Callbacks from the mode view; listener and paymentService must already be set through
        // setOnActionListener and init.
        mPaymentModeView.setOnActionListener(new PaymentModeView.OnActionListener() {
            @Override
            public void onActionClose() {
                listener.onActionClose();
            }

            @Override
            public void onActionBack() {
                // Only swaps the mode view back for the content panel.
                mPaymentModeView.setVisibility(INVISIBLE);
                mGrpContent.setVisibility(VISIBLE);
            }

            @Override
            public void onActionPay(PayMode mode) {
                // The order quantity follows the same rule as onRechargeClick: a custom SKU
                // (negative xiPoint) sends customValue times 100, so 30 entered sends 3000, while
                // a fixed SKU sends 1. The reply arrives in orderCallback while the loading panel
                // shows.
                XiPointSku sku = skuAdapter.getSelectedSku();
                mGrpLoading.setVisibility(VISIBLE);
                mGrpContent.setVisibility(INVISIBLE);
                paymentService.getPaymentService().placeOrder(sku, sku.xiPoint < 0 ? skuAdapter.customValue * 100 : 1, mode, orderCallback);
            }

            // Left empty, so a recharge request from the mode view does nothing here.
            @Override
            public void onActionRecharge(BigDecimal offset) {

            }
        });


        mBtnRecharge.setOnClickListener(view -> onRechargeClick(view));

        mPaymentFailureView.setOnActionListener(failureActionListener);
    }

    /**
     * Hides all four other panels and gives the mode view a price built with the same amount rule
     * that onActionPay sends to placeOrder.
     */
    private void onRechargeClick(View view) {
        mPaymentFailureView.setVisibility(INVISIBLE);
        mGrpLoading.setVisibility(INVISIBLE);
        mGrpContent.setVisibility(INVISIBLE);
        mGrpError.setVisibility(INVISIBLE);
        mPaymentModeView.setVisibility(VISIBLE);
        mPaymentModeView.setPaymentInfo(new XiPointPaymentInfo(
                skuAdapter.getSelectedSku(),
                skuAdapter.getSelectedSku().xiPoint < 0 ? skuAdapter.customValue * 100 : 1)
        );
    }

    /**
     * Used when the pay result code is -6, so the user can pick a mode again; the error group is
     * not touched.
     */
    private void showPaymentMode() {
        mPaymentModeView.setVisibility(VISIBLE);
        mGrpContent.setVisibility(INVISIBLE);
        mGrpLoading.setVisibility(INVISIBLE);
        mPaymentFailureView.setVisibility(INVISIBLE);
    }

    /**
     * Dispatches by view id; a click from any other view does nothing.
     */
    private OnClickListener buttonClickListener = v -> {
        switch (v.getId()) {
            case R.id.btn_close:
                listener.onActionClose();
                break;
            case R.id.btn_back:
                listener.onActionBack();
                break;
        }
    };

    /**
     * Adapts PayActionHelper's callback to handlePayResult.
     */
    private PayService.PayResultListener payResultListener = new PayService.PayResultListener() {
        @Override
        public void onPayResult(PayResult payCallbackResult) {
            handlePayResult(payCallbackResult);
        }
    };

    /**
     * There are three outcomes. Code 0 shows the content panel, a toast and onRechargeSuccess
     * after 3000 ms; -6 returns to mode selection; any other code shows the failure panel. Every
     * path updates views through post or postDelayed, so the changes run from the UI thread's
     * queue.
     */
    private void handlePayResult(PayResult payCallbackResult) {
        int retCode = payCallbackResult.retCode;
        if (retCode == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from these view updates and host callbacks are caught and
                    // dropped.
                    try {
                        mGrpLoading.setVisibility(INVISIBLE);
                        mGrpContent.setVisibility(VISIBLE);
                        mPaymentModeView.setVisibility(INVISIBLE);
                        activity.showToast(R.string.tips_recharge_xi_point_success);
                        listener.onRechargeSuccess();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 3000);
        } else if (retCode == -6) {
            post(() -> showPaymentMode());
        } else {
            showPaymentFailure(null);
        }
    }

    /**
     * Posts the switch to the failure panel; mGrpError is left as it is.
     */
    private void showPaymentFailure(Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    mPaymentModeView.setVisibility(INVISIBLE);
                    mGrpContent.setVisibility(INVISIBLE);
                    mGrpLoading.setVisibility(INVISIBLE);
                    mPaymentFailureView.setVisibility(VISIBLE);
                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    /**
     * Receives the placed order. ALIPAY orders go to aliPay and every other mode to appPay, and
     * both report back through payResultListener.
     */
    private TingService.Callback<OrderInfo> orderCallback = new TingService.CallbackAdapter<OrderInfo>() {
        @Override
        protected void handleSuccess(OrderInfo data) {
            if (data.payMode == PayMode.ALIPAY) {
                payActionHelper.aliPay(data.payInfo, payResultListener);
            } else {
                payActionHelper.appPay(data.payInfo, payResultListener);
            }
        }

        @Override
        protected void handleError(Throwable t) {
            // Order placement failed, so the failure view replaces the loading panel.
            post(new Runnable() {
                @Override
                public void run() {
                    mPaymentModeView.setVisibility(INVISIBLE);
                    mPaymentModeView.setVisibility(INVISIBLE);
                    mGrpContent.setVisibility(INVISIBLE);
                    mGrpLoading.setVisibility(INVISIBLE);
                    mPaymentFailureView.setVisibility(VISIBLE);
                }
            });
        }
    };

    /**
     * Handles the buttons on the failure view.
     */
    private PaymentFailureView.OnActionListener failureActionListener = new PaymentFailureView.OnActionListener() {
        @Override
        public void onActionBack() {
            mGrpContent.setVisibility(VISIBLE);
            mPaymentFailureView.setVisibility(INVISIBLE);
        }

        // Retry does not place the order again; like onActionBack it returns to the content panel,
        // so the user starts over from SKU selection.
        @Override
        public void onActionPay() {
            onActionBack();
        }

        @Override
        public void onActionCustomerCare() {
            listener.onActionCustomerCare();
        }

        @Override
        public void onActionClose() {
            listener.onActionClose();
        }
    };

    public void hideBackButton() {
        // INVISIBLE keeps the button's space in the layout.
        mBtnBack.setVisibility(INVISIBLE);
    }

    /**
     * Must run once before any payment action. It supplies the service locator, the activity used
     * for toasts and PayActionHelper, and the activity-scoped XiPointSkuViewModel, which is shared
     * with anything else in the same activity.
     */
    public void init(ServiceLocator service, BaseActivity activity) {
        this.activity = activity;
        this.paymentService = service;
        this.payActionHelper = new PayActionHelper(activity);
        this.viewModel = ViewModelProviders.of(activity).get(XiPointSkuViewModel.class);

        // observeForever is not tied to a lifecycle, so release must remove this observer.
        this.viewModel.getSkusLiveData().observeForever(loadCallbackHolder);
        // Replaces the debounced listener that ButterKnife set on grp_error for onErrorClick; both
        // only reload the SKUs.
        mGrpError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadSkus();
            }
        });

        // Triggers onLoading and then onSuccess or onError on loadCallbackHolder.
        this.viewModel.loadSkus();
        this.mPaymentModeView.bind(service.getAccountService(), XiPointViewModel.getInstance());
    }

    @OnClick(R.id.grp_error)
    void onErrorClick() {
        viewModel.loadSkus();
    }

    /**
     * Works before or after the SKUs load, because refreshSelection runs now and again inside
     * setSkus with the stored shortage. Html.fromHtml lets the format resource carry markup.
     */
    public void setShortage(BigDecimal shortage) {
        this.shortage = shortage;
        skuAdapter.refreshSelection();
        mTxtShortage.setVisibility(VISIBLE);
        mTxtShortage.setText(Html.fromHtml(getContext().getString(R.string.fmt_shortage_xi_point, shortage.floatValue())));
    }

    public void setRechargeButtonText(int res) {
        mBtnRecharge.setText(res);
    }

    /**
     * Replaces the list and clears any custom amount.
     */
    public void setXiPointSkus(List<XiPointSku> skus) {
        skuAdapter.setSkus(skus);
    }

    /**
     * Pairs with init: it drops the forever observer and tears down PayActionHelper.
     */
    public void release() {
        viewModel.getSkusLiveData().removeObserver(loadCallbackHolder);
        payActionHelper.onDestroy();
    }

    /**
     * Maps SKU load states to panels. Loading shows only the loading group, an error shows only
     * the error group, and success shows the content panel with the new list.
     */
    private ResultObserver<List<XiPointSku>> loadCallbackHolder =
            new ResultObserver<>(new ResultObserver.Callback2<List<XiPointSku>>() {

                @Override
                public void onError(Throwable e) {
                    mPaymentModeView.setVisibility(INVISIBLE);
                    mPaymentFailureView.setVisibility(INVISIBLE);
                    mGrpLoading.setVisibility(INVISIBLE);
                    mGrpContent.setVisibility(INVISIBLE);
                    mGrpError.setVisibility(VISIBLE);
                }

                @Override
                public void onLoading() {
                    mPaymentModeView.setVisibility(INVISIBLE);
                    mPaymentFailureView.setVisibility(INVISIBLE);
                    mGrpLoading.setVisibility(VISIBLE);
                    mGrpContent.setVisibility(INVISIBLE);
                    mGrpError.setVisibility(INVISIBLE);
                }

                @Override
                public void onSuccess(List<XiPointSku> skus) {
                    mPaymentModeView.setVisibility(INVISIBLE);
                    mPaymentFailureView.setVisibility(INVISIBLE);
                    mGrpLoading.setVisibility(INVISIBLE);
                    mGrpContent.setVisibility(VISIBLE);
                    setXiPointSkus(skus);
                    mGrpError.setVisibility(INVISIBLE);
                }
            });

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns to the SKU grid with all four other panels hidden.
     */
    public void showContent() {
        mGrpContent.setVisibility(VISIBLE);
        mGrpLoading.setVisibility(INVISIBLE);
        mGrpError.setVisibility(INVISIBLE);
        mPaymentFailureView.setVisibility(INVISIBLE);
        mPaymentModeView.setVisibility(INVISIBLE);
    }

    /**
     * PaymentInfo for the mode view; amount is the same value that placeOrder is sent.
     */
    private class XiPointPaymentInfo implements PaymentInfo {
        private XiPointSku sku;
        private int amount;

        public XiPointPaymentInfo(XiPointSku sku, int amount) {
            this.sku = sku;
            this.amount = amount;
        }

        /**
         * A fixed SKU's price is its xiPoint; for a custom SKU, amount 3000 gives (int) (3000 *
         * 0.01) = 30.
         */
        @Override
        public float getPrice() {
            // a custom sku carries its amount scaled by 100
            int price = sku.xiPoint < 0 ? (int) (amount * 0.01) : sku.xiPoint;
            return price;
        }

        @Override
        public String getProductName() {
            return getResources().getString(R.string.fmt_xi_point, (int) getPrice());
        }

        /**
         * There is no separate VIP price; it equals getPrice.
         */
        @Override
        public float getVipPrice() {
            return getPrice();
        }
    }

    /**
     * Holds the SKU list, the selected position and the custom amount; RechargeView reads the last
     * two when paying.
     */
    private class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {

        private List<XiPointSku> skus;
        private Context context;
        /**
         * Starts at 0 and moves only on a tap or through refreshSelection.
         */
        private int selectedIndex;
        /**
         * Last value reported by the custom cell; setSkus resets it to 0.
         */
        private int customValue;

        public SkuAdapter(Context context) {
            this.context = context;
        }

        /**
         * Enabled when the selected SKU has a positive price or a custom amount above 0 has been
         * entered.
         */
        private void updateRechargeButton() {
            XiPointSku sku = getSelectedSku();
            mBtnRecharge.setEnabled(sku.price > 0 || customValue > 0);
        }

        private OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position set in onBindViewHolder. notifyDataSetChanged rebinds
                // every cell, so each one updates its selected state.
                selectedIndex = (int) v.getTag();
                notifyDataSetChanged();
                updateRechargeButton();
            }
        };

        private XiPointItemView.OnXiPointChangeListener valueChangeListener = new XiPointItemView.OnXiPointChangeListener() {
            @Override
            public void onXiPointChanged(int value) {
                customValue = value;
                updateRechargeButton();
            }
        };

        /**
         * Null until setSkus supplies a list.
         */
        public XiPointSku getSelectedSku() {
            return skus == null ? null : skus.get(selectedIndex);
        }

        @Override
        public int getItemCount() {
            return skus == null ? 0 : skus.size();
        }

        /**
         * Type 2 marks the custom-amount SKU (negative xiPoint) and type 1 a fixed one.
         */
        @Override
        public int getItemViewType(int position) {
            return skus.get(position).xiPoint < 0 ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(SkuViewHolder holder, int position) {
            XiPointItemView view = (XiPointItemView) holder.itemView;
            view.setTag(position);
            // The custom cell shows the typed amount once it is positive, otherwise the SKU's own
            // value. setValue also reports through valueChangeListener, so binding the custom cell
            // writes the bound value into customValue.
            if (getItemViewType(position) == 2 && customValue > 0) {
                view.setValue(customValue);
            } else {
                view.setValue(skus.get(position).xiPoint);
            }
            view.setSelected(position == selectedIndex);
        }

        @Override
        public SkuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            XiPointItemView view = new XiPointItemView(context);
            // Full column width with a fixed 70 dp height; only type 2 cells get
            // valueChangeListener.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 70.0F)));
            view.setOnClickListener(itemClickListener);
            if (viewType == 2) {
                view.setChangeListener(valueChangeListener);
            }
            return new SkuViewHolder(view);
        }

        /**
         * Selects the first SKU whose xiPoint is at least the shortage. With xiPoints 10, 50 and
         * 100 and a shortage of 30.5, 10 − 30.5 < 0 but 50 − 30.5 ≥ 0, so index 1 is chosen. If no
         * SKU covers it, or shortage or skus is null, the index stays where it was.
         */
        public void refreshSelection() {
            if (shortage != null && skus != null) {
                BigDecimal zero = new BigDecimal(0);
                for (int i = 0; i < skus.size(); i++) {
                    BigDecimal value = BigDecimal.valueOf(skus.get(i).xiPoint);
                    value = value.subtract(shortage);
                    if (value.compareTo(zero) >= 0) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            // Rebinds all cells so the new selection shows.
            notifyDataSetChanged();
        }

        public void setSkus(List<XiPointSku> skus) {
            customValue = 0;
            this.skus = skus;
            refreshSelection();
        }
    }

    private static class SkuViewHolder extends RecyclerView.ViewHolder {

        public SkuViewHolder(XiPointItemView itemView) {
            super(itemView);
        }
    }


    /**
     * Implemented by the host to close or leave the panel, reach customer care and learn that a
     * recharge succeeded.
     */
    public interface OnActionListener {

        void onActionClose();

        void onActionBack();

        void onActionCustomerCare();

        void onRechargeSuccess();
    }
}
