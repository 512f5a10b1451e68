/*
 * Shows a full-screen payment dialog for an album, VIP or other content order, paid either through
 * a Huawei purchase router or by scanning a QR code, and can also open straight onto a pay-success
 * page. onCreate reads the pay type, content id, PayInfo and H5 extras from the intent, then picks
 * the router path (login required) or the QR path, which fills in title, prices and user info and
 * configures QRCodeView. A static paymentListener on AlbumPaymentQrCodePopupWindow closes the
 * dialog when a payment for the same content id arrives; finish and onDestroy clear it. A VIP
 * upsell can swap the QR order for a membership order, and guidePayMode makes the next completion
 * return to the original order at the VIP price.
 */
package com.ximalaya.ting.kid;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.jaltalor.platform.http.bean.MembershipRecommend;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.view.PlayerCircleImageView;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.fragment.VipPurchaseFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.huawei.support.bloom.pay.HuaweiPurchaseRouter;
import com.ximalaya.ting.kid.service.VipSkuService;
import com.ximalaya.ting.kid.share.ImageShareRequest;
import com.ximalaya.ting.kid.share.ShareAction;
import com.ximalaya.ting.kid.share.ShareRequest;
import com.ximalaya.ting.kid.util.ActivityUtils;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;
import com.miroria.pad.tingkid.R;

import app.presenter.VipUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买界面
 */
public class PayDialogActivity extends FragmentActivity {

    /**
     * Content being bought, kept as a string; the payment listener compares it with the numeric id
     * of incoming payments.
     */
    private String contentId;
    private int albumType;
    private QRCodeView.PayType payType;
    private QRCodeView qrCodeView;
    private PayInfo payInfo;
    /**
     * Extra parameters handed to QRCodeView; the VIP upsell and VIP-price flows set them to null
     * when they rebuild the order.
     */
    private String[] h5Exts;

    /**
     * Null when the factory offers no router for this device, and then only the QR path is used.
     */
    private HuaweiPurchaseRouter huaweiRouter;

    /**
     * Tip text created by showGuideVip; updatePayView writes the saving amount into it after the
     * VIP membership is paid.
     */
    private TextView vipSavingView;

    /**
     * Guards against registering the account listener twice, since refreshUserInfo can run many
     * times while logged out; onDestroy unregisters only when this is true.
     */
    private boolean accountListenerRegistered = false;
    private final AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // Posts to the content view so the refresh runs on the main thread, after layout,
            // whatever thread reported the change.
            findViewById(android.R.id.content).post(this::refreshAll);
        }

        @Override
        public void onAccountStateChanged() {
            onAccountChanged();
        }

        // Re-reads login state for the header and drops the price to the VIP price if the new
        // account is VIP.
        private void refreshAll() {
            refreshUserInfo();
            refreshVipPrice();
        }
    };

    /**
     * True while the QR code shows the upsold VIP membership order instead of the original content
     * order.
     */
    private boolean guidePayMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adjusted display metrics are applied before super.onCreate and setContentView so that
        // the inflated layout is measured with them.
        ResourceWrapper.applyAdjustedMetrics(getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_pay);
        ActivityUtils.setup(this);

        // Transparent window background and -1 (MATCH_PARENT) for both sizes make the dialog cover
        // the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(-1, -1);

        // Success-only mode started by startPaySuccess: it returns before any pay extras are read,
        // so payInfo stays null and onPause/onResume skip their trace events.
        if (getIntent().getBooleanExtra("showVipPaySuccess", false)) {
            showPaySuccess();
            return;
        }

        // The int extra is used as an index into PayType.values(), so it must be a valid ordinal
        // or this throws; when the extra is missing, 0 selects the first constant.
        payType = QRCodeView.PayType.values()[getIntent().getIntExtra("pageOptIndex", 0)];
        contentId = getIntent().getStringExtra("contentId");
        albumType = getIntent().getIntExtra("albumType", 0);
        payInfo = (PayInfo) getIntent().getSerializableExtra("PayInfo");
        h5Exts = getIntent().getStringArrayExtra("H5Exts");

        // 华为三方支付
        boolean openThirdPartyPay = AppPreferences.getDefault().isOpenThirdPartyPay();
        huaweiRouter = HuaweiPurchaseRouter.RouterFactory.createRouter(this);
        // The router path is taken only when the preference flag is on and a router exists;
        // otherwise the QR dialog is shown.
        if (openThirdPartyPay && huaweiRouter != null) {
            // A router purchase needs a logged-in user, so the login page is opened and this
            // dialog closes instead of waiting.
            if (!AccountManager.getInstance().isLoggedIn()) {
                Navigator.openLogin();
                finish();
                return;
            }
            showHuaweiPurchase();
            registerPaymentListener();
        } else {
            showQrCodePayment();
            showBubugaoToast();
        }
    }

    /**
     * Shows an extra toast only on devices for which DeviceUtils.isBbkDevice is true; the debug
     * line is logged on every device.
     */
    private void showBubugaoToast() {
        JaltalorLog.debug("PayDialog", "-----toastForBBK hdQQyyb");
        if (DeviceUtils.isBbkDevice()) {
            ToastUtils.showShortToast(this, getString(R.string.bubugao_pay_toast));
        }
    }

    /**
     * The QR layout is made invisible rather than gone, and can be shown again if the router
     * reports an unsupported purchase mode.
     */
    private void showHuaweiPurchase() {
        findViewById(R.id.layout_qrcode_dialog).setVisibility(View.INVISIBLE);
        ViewStub vsHuaweiPurchase = (ViewStub) findViewById(R.id.view_stub_huawei_purchase);
        // Once a ViewStub is inflated it leaves the view tree, so a second call finds null and
        // does nothing.
        if (vsHuaweiPurchase == null) {
            return;
        }

        View viewHuawei = vsHuaweiPurchase.inflate();
        TextView tvPurchaseState = (TextView) viewHuawei.findViewById(R.id.tv_purchase_state);
        tvPurchaseState.setText("正在拉起支付，请稍等");

        // Maps the pay type to the router's purchase type: PayAlbum gives 2, PayVip gives 6, and
        // any other type stays 0 and is refused below.
        int purchaseType = 0;
        if (payType == QRCodeView.PayType.PayAlbum) {
            purchaseType = 2;
        } else if (payType == QRCodeView.PayType.PayVip) {
            purchaseType = 6;
        }
        if (purchaseType == 0 || payInfo == null) {
            ToastUtils.showShortToast(this, "暂不支持购买该类商品");
            finish();
            return;
        }

        huaweiRouter.setPurchaseCallback(new HuaweiPurchaseRouter.PurchaseCallback() {
            @Override
            public void onPurchaseFailure(int eCode, String info) {
                Log.w("HuaweiPurchaseTAG", "onPurchaseFailure() " + eCode + ", " + info);
                // The callback may arrive after the dialog has been closed; nothing is shown then,
                // and no trace is reported.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                final boolean notSupportPurchaseMode = eCode == 5;
                // Code 5 switches to QR payment in the same dialog; no failure is traced and the
                // dialog stays open.
                if (notSupportPurchaseMode) {
                    // 转二维码支付
                    findViewById(R.id.layout_qrcode_dialog).setVisibility(View.VISIBLE);
                    viewHuawei.setVisibility(View.INVISIBLE);
                    showQrCodePayment();
                    return;
                }

                // Every other code closes the dialog after a toast with the router's tip text;
                // code 0 is traced as "cancel" and any other code as "failure".
                String intactTipInfo = huaweiRouter.getErrorCodeTip(eCode);
                ToastUtils.showShortToast(PayDialogActivity.this, intactTipInfo);
                finish();

                String type = eCode == 0 ? "cancel" : "failure";
                // The code and tip are joined with no separator, so code 3 with tip "abc" is
                // reported as "3abc".
                Pair<String, String> extValPair = Pair.create("extValue", eCode + intactTipInfo);
                Pair<String, String> extVal2Pair = Pair.create("extVal2", contentId);
                TraceReporter.report(TraceEventId.USER_PAY_RESULT_HUAWEI, type, extValPair, extVal2Pair);
            }

            @Override
            public void onPurchaseSuccess() {
                Log.v("HuaweiPurchaseTAG", "onPurchaseSuccess() ");
                // Passes null as the third argument; afterwards either the success page is shown
                // or, when no success text is stored, a toast is shown and the dialog closes.
                QRCodeView.handlePaySuccess(payType, contentId, null);

                if (hasPaySuccessText()) {
                    showPaySuccess();
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), "支付成功");
                    finish();
                }
                Pair<String, String> extVal2Pair = Pair.create("extVal2", contentId);
                TraceReporter.report(TraceEventId.USER_PAY_RESULT_HUAWEI, "success", extVal2Pair);
            }

        });
        // Title and price come from the PayInfo extra; payInfo was checked for null above, so this
        // dereference is guarded.
        huaweiRouter.purchase(purchaseType, contentId, payInfo.title, payInfo.payPrice);
    }

    private void showQrCodePayment() {
        // With no PayInfo there is nothing to show, so the dialog closes at once.
        if (payInfo == null) {
            finish();
            return;
        }
        showTitle(payInfo.title);
        showPrice(payInfo.payPrice);
        showOriginPrice(payInfo.originalPrice);

        // Must come after the null check because refreshUserInfo reads payInfo.alipayHidden.
        refreshUserInfo();

        qrCodeView = (QRCodeView) findViewById(R.id.qr_code_view);
        qrCodeView.setPayParams(payType, contentId, albumType);
        // The suffix is appended on every call, so a trace value "album" becomes "album->pay".
        payInfo.traceValue = payInfo.traceValue + "->pay";// 打点用的描述
        qrCodeView.setPayInfo(payInfo);
        qrCodeView.setH5Exts(h5Exts);
        qrCodeView.setQrCodeListener(new QRCodeView.QrCodeListener() {
            @Override
            public void doPageFinish(boolean closeActivity, QRCodeView.PayType payType) {
                if (closeActivity) {
                    finish();
                } else {
                    if (guidePayMode) {
                        guidePayMode = false;
                        updatePayView();
                    } else {
                        if (hasPaySuccessText()) {
                            showPaySuccess();
                        } else {
                            ToastUtils.showShortToast(getApplicationContext(), "支付成功");
                            finish();
                        }
                    }
                }
            }
        });
        // Sets up the QR request, ties QRCodeView to this activity's lifecycle, and lets price
        // updates from QRCodeView replace the shown price.
        qrCodeView.requestIfPending();
        qrCodeView.observe(this);
        qrCodeView.getPriceLiveData().observe(this, this::onPriceChanged);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The close event is reported with the title and content id after finish has been
                // requested.
                TraceReporter.report(TraceEventId.USER_PAY_CLOSE, payInfo.title, Pair.create("extValue", contentId));
            }
        };
        findViewById(R.id.iv_close).setOnClickListener(closeListener);

        findViewById(R.id.tv_share).setOnClickListener(this::onShareClick);
        // Listening for payments from AlbumPaymentQrCodePopupWindow lets this dialog close if the
        // same content is paid elsewhere.
        registerPaymentListener();

        // Starts the VIP upsell with no recommendation yet and a retry count of 0, so a guide SKU
        // is loaded first.
        updateGuideVipView(null, 0);
    }

    /**
     * Set once the success page is inflated; the payment listener then ignores further payments so
     * the success page is not closed.
     */
    private boolean successShown = false;

    // 显示支付成功页面
    private void showPaySuccess() {
        ViewStub vsPaySuccess = (ViewStub) findViewById(R.id.view_stub_pay_success);
        if (vsPaySuccess == null) {
            return;
        }
        successShown = true;
        View viewSuccess = vsPaySuccess.inflate();
        // From API 23 the back button gets a top margin equal to the status bar height so it is
        // not drawn under the status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            View viewBack = viewSuccess.findViewById(R.id.app_base_btn_title_left);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewBack.getLayoutParams();
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(this);
            viewBack.setLayoutParams(layoutParams);
        }

        TextView tvPayInfo = viewSuccess.findViewById(R.id.tv_pay_info);
        TextView tvQrContent = viewSuccess.findViewById(R.id.tv_qr_content);
        tvQrContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        if (account != null && account.getBasicInfo() != null) {
            // Shows the nickname and a login-type label such as "微信登录" or "手机登录".
            String payInfo = String.format("购买账号：%s（%s）", account.getBasicInfo().nickname, getLoginTypeText(account));
            tvPayInfo.setText(payInfo);
        }

        // The text under the QR image is HTML kept in shared preferences and is made scrollable;
        // when the key is missing the view keeps its layout text.
        String qrContent = SharedPreferencesUtil.getInstance(AppContext.getContext()).getString("play_success_wechat_text");
        if (qrContent != null) {
            tvQrContent.setText(Html.fromHtml(qrContent));
        }

        View viewBack = viewSuccess.findViewById(R.id.app_base_btn_title_left);
        viewBack.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * True only for non-blank text: a value of "  " counts as missing, and callers then show a
     * toast instead of the success page.
     */
    public static boolean hasPaySuccessText() {
        SharedPreferencesUtil sharedPrefUtil = SharedPreferencesUtil.getInstance(AppContext.getContext());
        String qrContent = sharedPrefUtil.getString("play_success_wechat_text");
        return qrContent != null && !qrContent.trim().isEmpty();
    }

    /**
     * Without success text only a toast is shown and no activity starts; otherwise this dialog is
     * launched in success-only mode.
     */
    public static void startPaySuccess(Context context) {
        if (!hasPaySuccessText()) {
            ToastUtils.showShortToast(context, "支付成功");
            return;
        }

        Intent intent = new Intent(context, PayDialogActivity.class);
        intent.putExtra("showVipPaySuccess", true);
        context.startActivity(intent);
    }

    private void onGuideVipClick(MembershipRecommend vipInfo, FrameLayout vipLayout, View tvVipPayment) {
        // Passing null as retryVip makes showGuideVip first ask whether this account has bought
        // VIP before; the clicked view is not used.
        showGuideVip(vipInfo, vipLayout, null);
        TraceReporter.report(TraceEventId.USER_PAY_VIP_DISCOUNT, null);
    }

    /**
     * 刷新二维码和支付界面
     */
    private void updatePayView() {
        // The saving is taken before payPrice is overwritten: pay 30 and VIP 20 give saving 10,
        // payPrice 20 and the text "节省10.0元".
        float saving = payInfo.payPrice - payInfo.vipPrice;
        payInfo.payPrice = payInfo.vipPrice;
        qrCodeView.setPayParams(payType, contentId, albumType);
        qrCodeView.setPayInfo(payInfo);
        // H5 extras are dropped for the rebuilt order, matching the upsell order.
        qrCodeView.setH5Exts(null);
        qrCodeView.requestIfPending();

        showTitle(payInfo.title);
        showPrice(payInfo.payPrice);
        showOriginPrice(payInfo.originalPrice);

        if (vipSavingView != null) {
            vipSavingView.setText(String.format("VIP尊享本次 节省%.1f元", saving));
        }
    }

    /**
     * Runs in two passes: with retryVip null and a logged-in account it queries the VIP buy state
     * and re-enters with the boolean result; with no account it goes on directly.
     */
    private void showGuideVip(MembershipRecommend vipInfo, FrameLayout vipLayout, Boolean retryVip) {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        if (retryVip == null && account != null) {
            VipUtils.queryVipBuyState(account.getId(), res -> onGuideVipResult(vipInfo, vipLayout, res));
            return;
        }
        // Only a false result fills in the recommended buy info; true or null leaves vipInfo as it
        // came.
        if (retryVip != null && !retryVip) {
            VipUtils.fillRecommendBuyInfo(vipInfo);
        }

        JaltalorLog.verbose("PayTAG", "startGuideVipPay", retryVip);
        // A signed SKU becomes a continuous VIP order, otherwise a plain VIP order, for the
        // recommendation's item id with album type 0.
        qrCodeView.setPayParams(vipInfo.isSkuSign() ? QRCodeView.PayType.PayContinuousVip : QRCodeView.PayType.PayVip, vipInfo.getItemId(), 0);

        PayInfo vipPayInfo = new PayInfo();
        // The prompt is used as the title when set, otherwise the name plus "VIP会员"; the promotion
        // id and type travel in subtitle and tag.
        vipPayInfo.title = !TextUtils.isEmpty(vipInfo.getPrompt()) ? vipInfo.getPrompt() : vipInfo.getName() + "VIP会员";
        vipPayInfo.traceValue = "vip_discount";
        vipPayInfo.payPrice = vipInfo.getPrice();
        vipPayInfo.subtitle = vipInfo.getPromotionId();
        vipPayInfo.tag = vipInfo.getPromotionType();
        qrCodeView.setPayInfo(vipPayInfo);
        qrCodeView.setH5Exts(null);
        qrCodeView.requestIfPending();

        // Marks that the next non-closing completion from QRCodeView is the membership purchase.
        guidePayMode = true;

        showTitle(vipPayInfo.title);
        showPrice(vipPayInfo.payPrice);
        // Zero hides the struck-through original price, since the membership order has none.
        showOriginPrice(0f);

        // The upsell card in the same container is replaced by a tips view, whose text
        // updatePayView later overwrites with the saving.
        vipLayout.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.patch_dialog_pay_guide_tips, null);
        vipLayout.addView(view, new FrameLayout.LayoutParams(-1, -2));

        vipSavingView = view.findViewById(R.id.tv_guide_vip_tips);
        vipSavingView.setText("开通VIP会员后，精品专辑可享折扣");
    }

    private void onGuideVipResult(MembershipRecommend vipInfo, FrameLayout vipLayout, boolean retryVip) {
        showGuideVip(vipInfo, vipLayout, retryVip);
    }

    /**
     * 加载vip营销
     */
    private void updateGuideVipView(MembershipRecommend vipResult, int retryCount) {
        // The upsell shows only when the VIP price is positive and lower than the pay price,
        // payment tips are enabled, and a non-VIP account is logged in.
        if (payInfo == null || payInfo.vipPrice <= 0
                || payInfo.vipPrice >= payInfo.payPrice) {
            return;
        }
        if (!ProjectDictConfig.getInstance().isPaymentTipsEnabled()) {
            return;
        }
        Account account = ServiceLocator.getInstance().getAccountService().getCurrentAccount();
        if (account == null || account.isVip()) {
            return;
        }
        // Without a recommendation the guide SKU is loaded and this method re-runs with the count
        // plus one; counts 0 to 3 each load, so at most four loads are made before giving up.
        if (vipResult == null) {
            if (retryCount > 3) {
                JaltalorLog.warn("PayTAG", "updateGuideVipView try too count." + retryCount);
                return; // 重试超过三次则放弃
            }
            VipSkuService.loadGuideSku(vip -> retryGuideVip(retryCount, vip));
            return;
        }

        // The card is added without clearing the container, so each call that reaches here adds
        // one more card.
        FrameLayout vipLayout = (FrameLayout) findViewById(R.id.layout_guide_vip);
        View view = getLayoutInflater().inflate(R.layout.patch_dialog_pay_guide_vip, null);
        vipLayout.addView(view, new FrameLayout.LayoutParams(-1, -2));

        TextView tvVipPayment = view.findViewById(R.id.btn_payment);
        TextView tvPaymentTips = view.findViewById(R.id.tv_payment_tips);
        TextView tvPaymentDiscount = view.findViewById(R.id.tv_payment_discount);

        // The recommendation is kept in the listener so a click can switch the QR code to that
        // membership.
        tvVipPayment.setOnClickListener(clickView -> onGuideVipClick(vipResult, vipLayout, clickView));

        // With pay price 29.9 and VIP price 19.9 this shows "VIP尊享价 | 19.9元" and below it
        // "节省10.0元".
        tvVipPayment.setText(String.format("VIP尊享价 | %.1f元", payInfo.vipPrice));
        tvPaymentTips.setText(vipResult.getDescription());
        tvPaymentDiscount.setText(String.format("开通VIP本次 节省%.1f元", payInfo.payPrice - payInfo.vipPrice));
    }

    private void retryGuideVip(int retryCount, MembershipRecommend vip) {
        updateGuideVipView(vip, retryCount + 1);
    }

    /**
     * vip价格显示
     */
    private void refreshVipPrice() {
        // Only a VIP account changes anything: the pay price becomes the VIP price, and a VIP
        // price of 0 or less leaves the price text empty.
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        if (account == null || !account.isVip()) {
            return;
        }
        payInfo.payPrice = payInfo.vipPrice;
        showPrice(payInfo.payPrice);
    }

    /**
     * Replaces the static listener, so only the most recent dialog is notified; finish and
     * onDestroy set it back to null.
     */
    private void registerPaymentListener() {
        AlbumPaymentQrCodePopupWindow.paymentListener = new AlbumPaymentQrCodePopupWindow.OnPaymentListener() {
            @Override
            public void onPayment(ResId resId) {
                // Ignores a null id or id 0.
                if (resId == null || resId.getId() == 0) {
                    return;
                }

                if (successShown) {
                    Log.v("TingMajorTag", "onPaymentListener isShowingSuccessView");
                    return;
                }

                JaltalorLog.verbose("PayTAG", "onPaymentListener", resId.getId(), contentId);

                // The numeric id is turned into a string before comparing, so id 123 matches
                // contentId "123"; payments for other content are ignored.
                if (String.valueOf(resId.getId()).equals(contentId)) {
                    finish();
                }
            }
        };
    }

    /**
     * Returns empty text for a price of 0 or less; otherwise only the "￥" and amount get the bold,
     * 24dp, red style, from the end of the label to the end of the text.
     */
    private CharSequence buildPriceText(float price) {
        if (price <= 0) {
            return "";
        }
        StringBuilder priceTextBuilder = new StringBuilder();
        priceTextBuilder.append("支付价格：");
        int pos = priceTextBuilder.length();
        priceTextBuilder.append("￥").append(VipPurchaseFragment.formatPrice(price));
        SpannableStringBuilder ssb = new SpannableStringBuilder(priceTextBuilder);
        ssb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, DensityUtils.dp2px(24.0f),
                ColorStateList.valueOf(0xFFFF5F5F), null), pos, priceTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void showPrice(float price) {
        TextView priceView = (TextView) findViewById(R.id.tip_price);
        priceView.setText(buildPriceText(price));
    }

    private void showTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.tip_title);
        titleView.setText(title);
    }

    private void showOriginPrice(float price) {
        TextView originPriceView = (TextView) findViewById(R.id.tip_origin_price);
        // INVISIBLE keeps the view's space so the layout does not shift; NaN is hidden the same as
        // zero.
        if (price <= 0 || Float.isNaN(price)) {
            originPriceView.setVisibility(View.INVISIBLE);
        } else {
            originPriceView.setVisibility(View.VISIBLE);
            // Sets the strike-through and anti-alias flags together, replacing any other paint
            // flags.
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            originPriceView.setText("￥" + VipPurchaseFragment.formatPrice(price));
        }
    }

    private void onPriceChanged(Float newPrice) {
        // Null or non-positive prices from QRCodeView are ignored so the current price stays
        // shown.
        if (newPrice != null && newPrice > 0) {
            showPrice(newPrice);
        }
    }

    /**
     * Serializable so it can be passed in the intent as the "PayInfo" extra; the activity edits
     * payPrice and traceValue on its own deserialized copy.
     */
    public static class PayInfo implements Serializable {
        public String title;
        public String traceValue;

        public float originalPrice; // 原价
        public float payPrice; // 实际支付价格
        public float vipPrice; // vip价格
        public String extrasJson;  // 其他拓展内容json
        public long userId;
        public String subtitle;

        public String tag;
        public boolean alipayHidden;

        /**
         * A null string gives the empty map from Collections; invalid JSON is logged and the map
         * keeps any entries read before the error, possibly none.
         */
        public Map<String, String> getExtras() {
            if (extrasJson == null) {
                return Collections.emptyMap();
            }
            Map<String, String> extras = new HashMap<>();
            try {
                JSONObject json = new JSONObject(extrasJson);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    extras.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return extras;
        }
    }

    /**
     * Defaults to the WeChat label; only a third-party identity equal to "login_phone" gives the
     * phone label.
     */
    private String getLoginTypeText(Account account) {
        String text = "微信登录";

        if (account.getBasicInfo() != null && !TextUtils.isEmpty(account.getBasicInfo().thirdpartyIdentity)) {
            if ("login_phone".equals(account.getBasicInfo().thirdpartyIdentity)) {
                text = "手机登录";
            }
        }
        return text;
    }

    /**
     * The header shows default avatar and "未登录" when logged out, or the selected child's avatar
     * and name when logged in.
     */
    private void refreshUserInfo() {
        PlayerCircleImageView logo = (PlayerCircleImageView) findViewById(R.id.iv_logo);
        logo.setBorderAttributes(0, DensityUtils.dp2px(2.0f), 0xFFC8C8C8);
        TextView usernameView = (TextView) findViewById(R.id.tv_username);
        TextView userStateView = (TextView) findViewById(R.id.tv_user_state);
        TextView tvAlipayLogo = (TextView) findViewById(R.id.tv_alipay_logo);
        TextView tvWechatLogo = (TextView) findViewById(R.id.tv_wechat_logo);
        TextView tvPayDesc = (TextView) findViewById(R.id.tv_pay_desc);

        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        boolean hasLogin = accountService.hasLogin();
        tvPayDesc.setText(hasLogin ? "扫码支付" : "安全支付");
        tvWechatLogo.setText(hasLogin ? "微信" : "微信扫一扫");
        // The Alipay logo shows only when logged in and PayInfo does not hide Alipay.
        tvAlipayLogo.setVisibility(hasLogin && !payInfo.alipayHidden ? View.VISIBLE : View.GONE);

        if (!hasLogin) {
            logo.setImageResource(R.drawable.ic_me_default_avatar);
            usernameView.setText("未登录");
            userStateView.setText("订单将同步到购买账号");

            // While logged out, account changes are watched so the header and price refresh after
            // a login from elsewhere.
            if (!accountListenerRegistered) {
                accountListenerRegistered = true;
                accountService.registerAccountListener(accountListener);
            }
        } else {
            userStateView.setVisibility(View.VISIBLE);
            Child selectedChild = accountService.getSelectedChild();
            String avatar = selectedChild.getAvatar();
            // The picked avatar resource is both the loading placeholder and the error image for
            // the remote avatar, and is used directly when no avatar URL is set.
            int place = AvatarPicker.pickAvatar();
            String username = selectedChild.getName();

            if (!TextUtils.isEmpty(avatar)) {
                GlideImageLoader.GlideBuild glideBuild = GlideImageLoader.forActivity(this);
                glideBuild.setUrl(avatar);
                glideBuild.placeholder(place);
                glideBuild.error(place);
                glideBuild.into(logo);
            } else {
                logo.setImageResource(place);
            }
            usernameView.setText(username);
            userStateView.setText("来源：" + getLoginTypeText(accountService.getCurrentAccount()));
        }
    }

    private void onShareClick(View view) {
        // Nothing is shared until QRCodeView has a QR code URL.
        String url = qrCodeView.getQrCodeUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String actionName;
        // Uses the activity's pay type, not one set by the upsell, so the label follows the
        // original order.
        final QRCodeView.PayType payType = this.payType;
        if (payType == QRCodeView.PayType.PayAlbum) {
            actionName = "购买专辑";
        } else if (payType == QRCodeView.PayType.PayORT) {
            actionName = "购买牛津树绘本馆";
        } else if (payType == QRCodeView.PayType.PayPEPBook) {
            actionName = "购买人教点读";
        } else {
            actionName = "购买";
        }
        shareToWechat("示例听书", String.format("爸爸妈妈，我正在%s《%s》，点击链接为我付款", actionName, payInfo.title), url);
    }

    private void shareToWechat(String title, String description, String messageUrl) {
        // The launcher icon is decoded and reduced by BitmapUtils.compressToPngSize with 32 to
        // serve as the share thumbnail.
        ImageShareRequest shareRequest = new ImageShareRequest(ShareRequest.ShareTarget.WECHAT, title,
                description, messageUrl, BitmapUtils.compressToPngSize(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 32));
        ShareAction shareAction = new ShareAction(shareRequest, PayDialogActivity.this, new ShareAction.Callback() {
            @Override
            public void onSuccess() {
                TraceReporter.report(TraceEventId.USER_PAY_SHARE, payInfo.title, Pair.create("extValue", "success"));
                ToastUtils.showShortToast(getApplication(), "分享成功");
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // Failures are traced with the error code and message joined, and the message is
                // shown as a toast.
                TraceReporter.report(TraceEventId.USER_PAY_SHARE, payInfo.title, Pair.create("extValue", "failure"),
                        Pair.create("extVal2", errCode + msg));
                ToastUtils.showShortToast(getApplication(), msg);
            }
        });
        shareAction.share();
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the static listener here stops later payments from reaching a closing dialog;
        // no transition animation is played.
        AlbumPaymentQrCodePopupWindow.paymentListener = null;
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The router gets the result first; only results it does not consume go to the default
        // handling.
        if (huaweiRouter != null && huaweiRouter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the adjusted metrics after a configuration change, as onCreate does before
        // inflating.
        if (getResources() != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ResourceWrapper.applyAdjustedMetrics(displayMetrics);
            getResources().updateConfiguration(newConfig, displayMetrics);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the QR view, clears the static listener and unregisters the account listener so
        // none of them keeps this activity alive.
        if (qrCodeView != null) {
            qrCodeView.release();
        }
        AlbumPaymentQrCodePopupWindow.paymentListener = null;

        if (accountListenerRegistered) {
            AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
            accountService.unregisterAccountListener(accountListener);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each pause and resume reports the trace value, and the resume also sends the title;
        // success-only mode has no PayInfo and skips both.
        if (payInfo != null) {
            TraceReporter.reportTraceEvent(TraceEvent.USER_PAY, Pair.create("extValue", payInfo.traceValue));
        }

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TraceEvent.USER_PAY.getLabel());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (payInfo != null) {
            TraceReporter.reportTraceEventCode(TraceEvent.USER_PAY, Pair.create("extValue", payInfo.traceValue), Pair.create("itemName", payInfo.title));
        }

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TraceEvent.USER_PAY.getLabel());
    }
}
