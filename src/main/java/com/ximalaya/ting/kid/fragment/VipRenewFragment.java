/*
 * Shows the auto-renew management page: the selected child's name and avatar, the VIP status icon,
 * FAQ tips, and renewal details loaded from the auth API, plus a repay path when the latest charge
 * failed. Loading runs fetchSigningInfo and then, only if renewal is still enabled,
 * checkPaymentStatus. Both report through one PaymentStatusCallback, or through none when started
 * from onRetry. The repay button runs startRepay, which throttles, rechecks status and calls
 * repay2 on a failed charge; 3 s later handlePayment runs the fetch chain again to confirm. Every
 * request's subscription goes into subscriptionHolder, which is cleared in onDestroy.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.jaltalor.platform.http.bean.auth.VipPaymentStatus;
import com.jaltalor.platform.http.bean.auth.VipSigningInfo;
import com.jaltalor.platform.ui.view.PlayerCircleImageView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.widget.dialog.LoadingDialog;
import com.miroria.pad.tingkid.R;

import app.service.ServiceFactory;

import java.text.DecimalFormat;

public class VipRenewFragment extends ContentStateFragment {
    private TextView nextChargeTimeText;
    private TextView renewPriceText;
    private PlayerCircleImageView avatarImage;
    /**
     * Collects the subscription of every request made by checkPaymentStatus, fetchSigningInfo and
     * repay2 so onDestroy can release them together.
     */
    private SimpleSubscriptionEnable subscriptionHolder = new SimpleSubscriptionEnable();
    private TextView usernameText;
    private TextView renewTipsText;
    private TextView payTypeText;
    private TextView goodNameText;
    private ImageView vipStatusImage;
    /**
     * Shared by the whole repay flow: startRepay and repay2 show it, and whichever callback ends
     * the flow dismisses it.
     */
    private LoadingDialog loadingDialog3;

    private View titleBarView;
    private View titleTextView;
    private View dividerView;
    private View vipContentView;

    /**
     * Millisecond timestamp of the last repay attempt that passed the throttle; it starts at 0, so
     * the first tap is always accepted.
     */
    private long lastActionTime;

    /**
     * On each non-null response, the query methods below call exactly one of these; onRepay means
     * the latest charge failed and carries the token repay2 needs.
     */
    private interface PaymentStatusCallback {

        void onSuccess();

        void onError();

        void onRepay(String repayToken);
    }


    /**
     * Queries the latest subscription charge and switches between the repay-error layout and the
     * next-charge-date layout; showErrorFor(null) covers transport errors and empty data.
     */
    private void checkPaymentStatus(String cookie, PaymentStatusCallback statusCallback) {
        //检测支付后支付状态
        final Subscription subscription = ServiceFactory.getAuthApi()
                .checkVipPaymentStatus(cookie, System.currentTimeMillis(), "XIMA_BABY_VIP_SUBSCRIBE_GROUP")
                .subscribeOnMainUI(new CommonObserver<VipPaymentStatus>() {
                    @Override
                    public void onNext(VipPaymentStatus vipPaymentStatus) {
                        VipPaymentStatus.Data data = vipPaymentStatus.getData();
                        // Returns before showContent so the error state set just above stays on
                        // screen.
                        if (data == null) {
                            //设置查询续费信息错误
                            showErrorFor(null);
                            if (statusCallback != null) {
                                statusCallback.onError();
                            }
                            return;
                        }
                        if (data.isPaymentFailed()) {
                            //显示重新支付页面
                            findChild(R.id.layout_pay_error).setVisibility(View.VISIBLE);
                            findChild(R.id.layout_payment_date).setVisibility(View.GONE);
                            ((TextView) findChild(R.id.tv_expired_time)).setText(String.format("失效时间：%s", data.getPaymentFailTimeText()));
                            if (statusCallback != null) {
                                statusCallback.onRepay(data.getRepayToken());
                            }
                        } else {
                            //显示查询结果界面
                            findChild(R.id.layout_pay_error).setVisibility(View.GONE);
                            findChild(R.id.layout_payment_date).setVisibility(View.VISIBLE);
                            if (statusCallback != null) {
                                statusCallback.onSuccess();
                            }
                        }
                        // Reached by both non-null outcomes, so the page leaves its loading or
                        // error state whether the charge failed or succeeded.
                        showContent();
                    }

                    @Override
                    public void onError(String msg) {
                        //设置查询续费信息错误
                        showErrorFor(null);
                        if (statusCallback != null) {
                            statusCallback.onError();
                        }
                    }

                });
        subscriptionHolder.addSubscription(subscription);

    }


    /**
     * Used only after repay2 succeeds: the repay call returning does not show the charge result,
     * so handlePayment queries the state again after 3000 ms.
     */
    private void scheduleRecheck(final String cookie) {
        postTaskDelayed(() -> {
            //停留3秒，确认支付状态
            handlePayment(cookie);
        }, 3000);
    }


    /**
     * Drops trailing zeros and rounds to two decimals: 30.0 gives "30", 12.5 gives "12.5".
     */
    public static String formatPrice(float price) {
        //最多保留2位小数
        return new DecimalFormat("#.##").format(price);
    }


    /**
     * Always starts with "￥" plus the formatted price; the struck-through original price is
     * appended only when it is positive and higher than the price.
     */
    public static CharSequence buildPriceText(float price, float originPrice) {
        StringBuilder builder = new StringBuilder();
        builder.append("￥");
        builder.append(formatPrice(price));
        int strikeThroughSpanStart = 0;
        // The 0.01 margin absorbs float noise: price 25 and original 25.005 differ by 0.005, so no
        // original price is shown.
        boolean priceLowered = originPrice - price > 0.01f;
        if (priceLowered && originPrice > 0f) {
            builder.append(" ");
            // The grey 12dp strikethrough covers only the "原价:￥..." part after the space. For "￥25
            // 原价:￥30" it runs from index 4 to the end.
            strikeThroughSpanStart = builder.length();
            builder.append("原价:￥");
            builder.append(formatPrice(originPrice));
        }

        SpannableStringBuilder text = new SpannableStringBuilder(builder);
        // A real start index is at least 2, because "￥" and at least one digit come first, so 0
        // can only mean that no original price was appended.
        if (strikeThroughSpanStart > 0) {
            text.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL,
                            DensityUtils.dp2px(12), ColorStateList.valueOf(0xFFC5AEA7), null),
                    strikeThroughSpanStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StrikethroughSpan(), strikeThroughSpanStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Both strings go through DensityUtils.parseFloat, and the result is formatted exactly like
     * buildPriceText.
     */
    public static CharSequence buildPriceTextFromStrings(String priceText, String originPriceText) {
        return buildPriceText(DensityUtils.parseFloat(priceText), DensityUtils.parseFloat(originPriceText));
    }

    /**
     * Codes 1 to 3 map to fixed labels; every other code, including 0 or a negative value, falls
     * back to "其它".
     */
    private String getPayTypeName(int payType) {
        switch (payType) {
            case 1: //苹果支付
                return "苹果支付";
            case 2://支付宝
                return "支付宝";
            case 3://微信
                return "微信";
            default://其它
                return "其它";
        }
    }

    private void onRepayClick(View view) {
        startRepay();
    }

    private void startRepay() {
        Account account = getAccountService().getCurrentAccount();
        // The login check comes before the throttle, so a tap while logged out does not use up the
        // 10-second window.
        if (account == null || account.getBasicInfo() == null) {
            showToast2("请先登录后重试");
            return;
        }
        if (isOperationTooFrequent()) {
            return;
        }
        loadingDialog3.show();

        // The status query is run again on tap, so repay happens only if the server still reports
        // a failed charge.
        checkPaymentStatus(account.getBasicInfo().cookie, new PaymentStatusCallback() {
            @Override
            public void onSuccess() {
                loadingDialog3.dismiss();
            }

            @Override
            public void onError() {
                loadingDialog3.dismiss();
                showToast2("支付失败，请稍后重试");
            }

            @Override
            public void onRepay(String repayToken) {
                //失效了，执行续费操作
                repay2(account.getBasicInfo().cookie, repayToken);
            }
        });

    }

    /**
     * Rejects any tap within 10 s of the last accepted one: with an accepted tap at t, a tap at
     * t+4s is refused and t is kept, while a tap at t+11s passes and becomes the new mark.
     */
    private boolean isOperationTooFrequent() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastActionTime < 10 * 1000) {
            //显示太频繁
            showToast2("操作太频繁了，请十秒后重试");
            return true;
        }
        lastActionTime = curTime;
        return false;
    }


    /**
     * Builds two FAQ entries and styles each heading bold, 14dp and dark brown, using index ranges
     * computed from the heading literals.
     */
    private CharSequence buildRenewTips() {
        String tips1 = null;
        String tips2 = null;
        StringBuilder renewTips = new StringBuilder();
        tips1 = "1. 如何管理/取消自动续费？" + "\n\n"
                + "开通连续包月后，会按照您选择的支付方式在会员到期前一天自动续费会员。" + "如您需要确认下次扣费日期、支付方式等信息；"
                + "在本页面顶部点击“管理自动续费”按钮（仅自动续费用户可见），即可查看。" + "\n\n"
                + "如需取消自动续费，请打开微信到【我】-【支付】-【右上角…】-【扣费服务】-【星河儿童版会员VIP微信自动续费】-【关闭服务】操作即可。"
                + "\n\n";
        renewTips.append(tips1);
        int spanLength1Start = 0;
        // The heading literal must stay identical to the start of tips1, or the bold range will
        // cover the wrong characters.
        int spanLength1End = spanLength1Start + "1. 如何管理/取消自动续费？".length();

        tips2 = "2. 我的会员到期了，为什么没有续费？" + "\n\n"
                + "如果您未取消自动续费，但是会员到期后未能正常续费，请先检查支付账户是否扣款成功，排除因为账户余额不足等无法扣款的情况；"
                + "若已扣款成功，但会员未到账，请联系客服为您服务。";
        renewTips.append(tips2);
        // tips2 is appended right after tips1, so its heading starts at tips1.length(); the second
        // heading literal must likewise match the start of tips2.
        int spanLength2Start = tips1.length();
        int spanLength2End = spanLength2Start + "2. 我的会员到期了，为什么没有续费？".length();

        SpannableStringBuilder tipsSpannable = new SpannableStringBuilder(renewTips.toString());
        tipsSpannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
                        DensityUtils.dp2px(14), ColorStateList.valueOf(0xFF5B3C37), null),
                spanLength1Start, spanLength1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsSpannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
                        DensityUtils.dp2px(14), ColorStateList.valueOf(0xFF5B3C37), null),
                spanLength2Start, spanLength2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return tipsSpannable;
    }

    /**
     * Confirms a repay by rerunning the fetch chain. A charge that is still failed ends in the
     * same toast as an error, with no further repay, so the flow cannot loop.
     */
    private void handlePayment(String cookie) {
        fetchSigningInfo(cookie, new PaymentStatusCallback() {
            @Override
            public void onSuccess() {
                loadingDialog3.dismiss();
                // Reached when renewal is off, or when it is on and the latest charge no longer
                // reports failure.
                PayDialogActivity.startPaySuccess(getContext());
            }

            @Override
            public void onError() {
                loadingDialog3.dismiss();
                showToast2("支付失败，请稍后重试");
            }

            @Override
            public void onRepay(String repayToken) {
                loadingDialog3.dismiss();
                showToast2("支付失败，请稍后重试");
            }
        });
    }

    /**
     * Transparent state with the title and divider hidden; showTitleBar is its inverse, and the
     * scroll listener switches between the two.
     */
    private void resetTitleBar() {
        titleTextView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        titleBarView.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.transparent));
    }

    /**
     * A null child leaves the views as they are. With no avatar URL, the picked default image is
     * used directly; otherwise the same default serves as placeholder and error image for the
     * load.
     */
    private void showChild(Child child) {
        if (child == null) {
            return;
        }
        String avatarUrl = child.getAvatar();
        int defaultAvatar = AvatarPicker.pickAvatar();
        usernameText.setText(child.getName());
        avatarImage.setBorderAttributes(0, 0, 0x22FFFFFF);
        if (!TextUtils.isEmpty(avatarUrl)) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(this);
            builder.setUrl(avatarUrl);
            builder.placeholder(defaultAvatar);
            builder.error(defaultAvatar);
            builder.into(avatarImage);
        } else {
            avatarImage.setImageResource(defaultAvatar);
        }
    }

    /**
     * Called only in landscape from onViewCreated. It caches the title-bar views that showTitleBar
     * and resetTitleBar use, and starts the bar in its reset state.
     */
    private void initScrollListener() {
        titleBarView = findChild(R.id.app_base_grp_title_bar);
        titleTextView = findChild(R.id.app_base_txt_title);
        dividerView = findChild(R.id.divider);
        vipContentView = findChild(R.id.vip_content);
        resetTitleBar();
        NestedScrollView scrollView = (NestedScrollView) findChild(R.id.root_scrollview);

        // View.OnScrollChangeListener needs API 23; below that the title bar stays in its reset
        // state.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int[] coordinates = new int[2];
                    vipContentView.getLocationInWindow(coordinates);
                    // the title bar shows once the VIP content has scrolled up under it
                    boolean vipContentTop = coordinates[1] <= titleBarView.getHeight();
                    if (vipContentTop) {
                        showTitleBar();
                    } else {
                        resetTitleBar();
                    }
                }
            });
        }
    }

    /**
     * First stage of loading: it fills the price, pay type, charge date and product name, then
     * hands off to checkPaymentStatus only while renewal is enabled.
     */
    private void fetchSigningInfo(final String cookie, PaymentStatusCallback statusCallback) {
        //查询 连续包月 签约信息
        final Subscription subscription = ServiceFactory.getAuthApi()
                .getVipSigningInfo(cookie, System.currentTimeMillis(), "XIMA_BABY_VIP_SUBSCRIBE_GROUP")
                .subscribeOnMainUI(new CommonObserver<VipSigningInfo>() {

                    @Override
                    public void onError(String msg) {
                        // 此处返回错误不用显示具体错误原因
                        //设置查询续费信息错误
                        showErrorFor(null);
                        if (statusCallback != null) {
                            statusCallback.onError();
                        }
                    }

                    @Override
                    public void onNext(VipSigningInfo vipSigningInfo) {
                        VipSigningInfo.Data data = vipSigningInfo.getData();
                        // Either a failed response flag or missing data is treated like a request
                        // error, so the renewal fields are never filled from an empty reply.
                        if (!vipSigningInfo.isSuccess() || data == null) {
                            showErrorFor(null);
                            if (statusCallback != null) {
                                statusCallback.onError();
                            }
                            return;
                        }
                        //显示续费信息
                        renewPriceText.setText(buildPriceTextFromStrings(data.getRenewPrice(), data.getOriginPrice()));
                        payTypeText.setText(getPayTypeName(data.getPayType()));
                        nextChargeTimeText.setText(data.getChargeDateText());
                        goodNameText.setText(data.getRenewProductName());
                        // The same callback is passed on, so when renewal is on the caller hears
                        // exactly once, from the second query, and that query also calls
                        // showContent.
                        if (vipSigningInfo.isRenewEnabled()) { //vip 自动续费未关闭的情况下
                            //需要查询最近一次支付订单的支付状态
                            checkPaymentStatus(cookie, statusCallback);
                        } else {
                            // With renewal off, no charge status is checked and success is
                            // reported at this point.
                            if (statusCallback != null) {
                                statusCallback.onSuccess();
                            }
                            //VIP 关闭了自动续费
                            showContent();
                        }
                    }
                });
        subscriptionHolder.addSubscription(subscription);
    }

    /**
     * Shows the dialog again even if startRepay already did. Only a failure dismisses it here;
     * success hands off to scheduleRecheck, whose handlePayment callbacks dismiss it.
     */
    private void repay2(final String cookie, String repayToken) {
        loadingDialog3.show();
        //立即支付，重新支付接口
        Subscription subscription = ServiceFactory.getAuthApi().repay(cookie, 1, repayToken, "XIMA_BABY_VIP_SUBSCRIBE_GROUP")
                .subscribeOnMainUI(new CommonObserver<Object>() {

                    @Override
                    public void onError(String msg) {
                        loadingDialog3.dismiss();
                        showToast2("支付失败，请稍后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        scheduleRecheck(cookie);
                    }
                });
        subscriptionHolder.addSubscription(subscription);
    }

    private void showTitleBar() {
        titleTextView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        titleBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Opens this page from any BaseFragment through its startFragment with an Intent naming this
     * class.
     */
    public static void start(BaseFragment sourceFragment) {
        sourceFragment.startFragment(new Intent(sourceFragment.getContext(), VipRenewFragment.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_renew_base;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_vip_renew;
    }

    @Override
    protected void onRetry() {
        // Without a logged-in account there is no cookie to query with, so the error state is
        // shown again.
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        if (account == null || account.getBasicInfo() == null) {
            showErrorFor(null);
            return;
        }
        // A null callback is passed here, which is why every callback use in the query methods is
        // null-checked; only the page views are updated.
        fetchSigningInfo(account.getBasicInfo().cookie, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated in the fragment lifecycle, so the text and image fields used
        // below are already bound.
        super.onActivityCreated(savedInstanceState);
        setTitleText("管理自动续费");
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Child child = accountService.getSelectedChild();
        showChild(child);

        // The selected state of the status image reflects whether the current account is VIP.
        vipStatusImage.setSelected(accountService.isCurrentAccountVip());

        renewTipsText.setText(buildRenewTips());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the subscriptions that the request methods collected during the fragment's
        // life.
        subscriptionHolder.removeSubscription();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextChargeTimeText = (TextView) findChild(R.id.tv_nextChargeTime);
        renewPriceText = (TextView) findChild(R.id.tv_renew_price);
        avatarImage = (PlayerCircleImageView) findChild(R.id.iv_logo);
        usernameText = (TextView) findChild(R.id.tv_username);
        renewTipsText = (TextView) findChild(R.id.tv_renew_tips);
        payTypeText = (TextView) findChild(R.id.tv_pay_type);
        goodNameText = (TextView) findChild(R.id.tv_good_name);
        vipStatusImage = (ImageView) findChild(R.id.iv_vip_status);

        // The loading dialog is created in this same method, so it exists before any repay click
        // can reach startRepay.
        findChild(R.id.btn_repay_vip).setOnClickListener(this::onRepayClick);
        loadingDialog3 = new LoadingDialog(getContext());

        // The scroll-driven title bar is set up only in landscape; in portrait the bar keeps
        // whatever state the base layout gives it.
        if (isLandscape()) {
            initScrollListener();
        }
    }
}
