package com.ximalaya.ting.kid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.http.bean.Membership;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.ui.view.JaltalorTabLayout;
import com.jaltalor.platform.ui.view.PlayerCircleImageView;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.CountFormatter;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.service.notify.TipsWindowRecord;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.util.VoicePlayUtils;
import com.ximalaya.ting.kid.widget.dialog.ExitVipPurchaseDialog;
import com.ximalaya.ting.kid.widget.popup.VipDuePopup;
import com.miroria.pad.tingkid.R;

import app.presenter.SubjectAlbumPresenter;
import app.presenter.SubjectCategoryPresenter;
import app.presenter.SubjectCategoryView;
import app.presenter.UserStateCache;
import app.presenter.VipUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Code that receives this fragment as a SubscriptionEnable can hand its subscriptions to
 * addSubscription; they are released in onDestroy. The dialog callback is used only to react to
 * the exit dialog's button.
 */
public class VipPurchaseFragment extends SlideTitleFragment implements SubscriptionEnable, BaseDialogFragmentCallback {
    private RecyclerView vipRecyclerView;
    private TextView tipsView;
    private TextView buyButton;
    private TextView vipManagerButton;

    private ExitVipPurchaseDialog exitDialog;
    /**
     * Null until setupViews runs in onViewCreated, so onRetry and updateBuyButtonText check for
     * null before using it.
     */
    private VipMembershipAdapter adapter;

    private TextView userStateView;
    private TextView usernameView;
    private PlayerCircleImageView logoView;

    private VipDuePopup vipPopup;

    /**
     * Created lazily by addSubscription and set back to null by releaseSubscriptions, so a later
     * add starts a fresh composite.
     */
    private CompositeSubscription subscriptions;

    /**
     * Accessed only through getNotifyHelper, which creates it on first use; it stores the exit
     * dialog's show count and its next allowed show time.
     */
    private TipsWindowRecord notifyHelper;

    /**
     * Started at the end of onViewCreated and released in onDestroyView; it stays null if the view
     * was never created.
     */
    private VoicePlayer voicePlayer;
    /**
     * Chosen once per view in onViewCreated; the account listener calls its initVipInfo again
     * whenever the account changes.
     */
    private PageStrategy strategy;

    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // postTask defers the refresh rather than running it inside the listener callback;
            // both callbacks perform the same two steps.
            postTask(() -> {
                refreshAccount();
            });
        }

        private void refreshAccount() {
            // The header is refreshed first, then onRetry reloads the plans; for auto-renew
            // accounts onRetry later overwrites the state text written here.
            strategy.initVipInfo();
            onRetry();
        }

        @Override
        public void onAccountStateChanged() {
            postTask(() -> {
                refreshAccountState();
            });
        }

        private void refreshAccountState() {
            strategy.initVipInfo();
            onRetry();
        }
    };

    /**
     * One membership card. It keeps the adapter so that bindData can compare its position with the
     * adapter's selectedPosition.
     */
    public static class VipItemView extends BaseView implements ItemBindable<Membership> {
        private ImageView iconView;
        private TextView titleView;
        private TextView discountView;
        private TextView priceView;
        private TextView originPriceView;
        private View backgroundView;
        private TextView tipsView;

        private final VipMembershipAdapter adapter;

        public VipItemView(Context context, VipMembershipAdapter adapter) {
            super(context);
            this.adapter = adapter;
        }

        @Override
        protected void findViews() {
            iconView = findViewById(R.id.iv_tips);
            tipsView = findViewById(R.id.tv_tips);
            titleView = findViewById(R.id.tv_title);
            priceView = findViewById(R.id.tv_price);
            originPriceView = findViewById(R.id.tv_price_origin);
            // The strike-through flag is ORed into the current paint flags once, when the views
            // are found, so every later bind keeps it.
            originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountView = findViewById(R.id.tv_price_discount);

            backgroundView = findViewById(R.id.layout_vip_bg);
        }

        @Override
        protected void setupViews() {

        }

        @Override
        protected void loadData() {

        }

        @Override
        protected int getLayoutId() {
            return R.layout.jaltalor_item_vipbuy_vip;
        }

        @Override
        public void bindData(int position, Membership item) {
            // The text label and the image icon share one corner: a non-empty label hides the
            // icon; without a label the icon shows only when it has a URL, otherwise both are
            // hidden.
            if (TextUtils.isEmpty(item.getActiveLabel())) {
                tipsView.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(item.getActiveIcon())) {
                    iconView.setVisibility(View.VISIBLE);
                    GlideImageLoader.GlideBuild build = GlideImageLoader.forView(iconView);
                    build.setUrl(item.getActiveIcon());
                    build.into(iconView);
                } else {
                    iconView.setVisibility(View.INVISIBLE);
                }
            } else {
                iconView.setVisibility(View.INVISIBLE);
                tipsView.setVisibility(View.VISIBLE);
            }
            // The label text is set even when it is hidden. INVISIBLE, unlike GONE, keeps the
            // space, so cards with and without labels keep the same layout.
            tipsView.setText(item.getActiveLabel());
            titleView.setText(item.getName());
            // The current price drops zero decimals, so 19.9 shows as ￥19.9 and 20.0 as ￥20, while
            // the struck original price below always shows two decimals.
            priceView.setText("￥" + formatPrice(item.getPrice()));

            if (!TextUtils.isEmpty(item.getDescription())) {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(item.getDescription());
            } else {
                discountView.setVisibility(View.INVISIBLE);
            }
            // This check runs after the description check, so an original price of 0 or less also
            // hides the discount text even when a description is present.
            if (item.getOriginPrice() > 0) {
                originPriceView.setText("￥" + formatPriceWithCents(item.getOriginPrice()));
                originPriceView.setVisibility(View.VISIBLE);
            } else {
                originPriceView.setVisibility(View.INVISIBLE);
                discountView.setVisibility(View.INVISIBLE);
            }

            // Each card sets its selected state on every bind, so a full rebind after a selection
            // change moves the highlight to the one card at selectedPosition.
            if (adapter.selectedPosition == position) {
                backgroundView.setSelected(true);
            } else {
                backgroundView.setSelected(false);
            }
        }
    }

    /**
     * Adapter for the horizontal plan list. Card width comes from the RecyclerView's current
     * width, so the list must already be measured when items are laid out.
     */
    public static class VipMembershipAdapter extends BaseRecyclerAdapter<Membership> {
        private RecyclerView recyclerView;

        /**
         * Index of the chosen plan. membershipSelectListener writes it; cards and onBuyClick read
         * it. onRetry resets it to 0 by selecting the first loaded plan.
         */
        public int selectedPosition = 0;

        public VipMembershipAdapter(Context context, RecyclerView recyclerView, boolean isLandscape) {
            super(context);
            this.recyclerView = recyclerView;
        }

        @Override
        protected ItemViewFactory createViewFactory() {
            return new DefaultLayoutProvider() {
                @Override
                public View createItemView(int viewType) {
                    return new VipItemView(context, VipMembershipAdapter.this);
                }

                @Override
                public RecyclerView.LayoutParams createLayoutParams(RecyclerView.ViewHolder holder, int position) {
                    // Width is (list width minus 50dp) divided by 4 when there are exactly four
                    // plans, else by 4.5. Example at 2 px per dp with a 1000px list: 900/4 = 225px
                    // for four plans, 900/4.5 = 200px otherwise.
                    int width = (int) ((recyclerView.getWidth() - DensityUtils.dp2px(50)) / (getItemCount() == 4 ? 4f : 4.5f));
                    // The width never falls below 120dp; in the example above 120dp is 240px, so
                    // both results are raised to 240px.
                    width = Math.max(width, DensityUtils.dp2px(120));
                    return new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            };
        }
    }

    /**
     * Runs on taps and once from onRetry with position 0. It stores the new selection, rebinds the
     * cards, shows the plan's prompt and refreshes the buy button price.
     */
    private BaseRecyclerAdapter.OnItemClickListener2<Membership> membershipSelectListener = new BaseRecyclerAdapter.OnItemClickListener2<Membership>() {
        @Override
        public void onItemClick(int position, View view, Membership item) {
            adapter.selectedPosition = position;
            // A full rebind is used so that the previously highlighted card also loses its
            // selected state.
            adapter.notifyDataSetChanged();
            // GONE removes the tips row entirely when the plan has no prompt; the text is set in
            // both cases.
            tipsView.setVisibility(TextUtils.isEmpty(item.getPrompt()) ? View.GONE : View.VISIBLE);
            tipsView.setText(item.getPrompt());
            updateBuyButtonText();
        }
    };

    @Override
    public void onDialogClick(BaseDialogFragment f, int which) {
        // Only a click with which equal to -1 on the exit dialog leaves the page; every other
        // dialog or button value does nothing.
        if (f == exitDialog && which == -1) {
            popBackNow();
        }
    }

    @Override
    public void onDialogShow(BaseDialogFragment f) {
    }

    @Override
    public void onDialogCancel(BaseDialogFragment f) {
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment f) {
    }

    /**
     * Plans whose extra content has an activity URL open that page in a web view with this page's
     * trace source and id; all other plans open the pay dialog.
     */
    private void startPurchase(Membership item) {
        Membership.ExtraContent extraContent = item.getExtraContent();
        if (extraContent != null && !TextUtils.isEmpty(extraContent.getActivityUrl())) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            String url = extraContent.getActivityUrl();
            SourceInfo source = new SourceInfo();
            source.setSource(getFromPageTrace());
            source.setId(getFromId());
            Navigator.openWebPageWithTitle(baseActivity, url, null, source);
        } else {
            PayDialogActivity.PayInfo payInfo = new PayDialogActivity.PayInfo();
            boolean isCustomTitle = AppPreferences.getDefault().isOpenThirdPartyPay();
            // The title is the plan name plus "VIP会员" when the prompt is empty or the third-party
            // pay preference is on; otherwise the prompt itself is the title.
            payInfo.title = TextUtils.isEmpty(item.getPrompt()) || isCustomTitle ? item.getName() + "VIP会员" : item.getPrompt();
            payInfo.traceValue = getFromPageTrace();
            payInfo.userId = getFromId();
            payInfo.payPrice = item.getPrice();
            payInfo.subtitle = item.getPromotionId();
            payInfo.tag = item.getPromotionType();
            // Plans flagged as SKU-signed use the continuous VIP pay type; the rest use the
            // one-off VIP type. The item id identifies the plan to the pay dialog.
            Navigator.openPayDialogForAlbum(getActivity(),
                    item.isSkuSign() ? QRCodeView.PayType.PayContinuousVip : QRCodeView.PayType.PayVip, item.getItemId(), payInfo);
        }
    }

    /**
     * Does nothing while no plans are loaded; otherwise it reports the click and purchases the
     * plan at selectedPosition.
     */
    private void onBuyClick() {
        if (adapter.getItemCount() == 0) {
            return;
        }

        Membership item = adapter.getItem(adapter.selectedPosition);
        boolean hasLogin = getAccountService().hasLogin();
        // For logged-in users the trace value is name and price concatenated, so plan "A" at 19.9
        // reports "A19.9"; logged-out users report "login". The item id goes along as extValue.
        TraceReporter.report(TraceEventId.VIP_PURCHASE_BUY, hasLogin ? item.getName() + item.getPrice() : "login", new Pair<>("extValue", item.getItemId()));
        startPurchase(item);
    }

    /**
     * Pattern "#.00" always gives two decimals: 30 → "30.00", 12.5 → "12.50". The integer part is
     * optional, so 0.5 gives ".50".
     */
    public static String formatPriceWithCents(float price) {
        return new DecimalFormat("#.00").format(price);
    }

    /**
     * Pattern "#.##" keeps up to two decimals and drops trailing zeros: 19.90 → "19.9", 20.0 →
     * "20", 9.99 → "9.99".
     */
    public static String formatPrice(float price) {
        return new DecimalFormat("#.##").format(price);
    }

    /**
     * Builds the trace path for purchases and web pages: an "arg.fromPage" of "home" gives
     * "home->vip"; missing arguments or an empty value give just "vip".
     */
    private String getFromPageTrace() {
        if (getArguments() != null) {
            String str = getArguments().getString("arg.fromPage");
            if (str != null && !str.isEmpty()) {
                return str + "->" + "vip";
            }
        }
        return "vip";
    }

    /**
     * Returns the "arg.fromId" argument, or -1 when there are no arguments or the key is absent.
     */
    private long getFromId() {
        if (getArguments() != null && getArguments().containsKey("arg.fromId")) {
            return getArguments().getLong("arg.fromId");
        }
        return -1L;
    }

    private TipsWindowRecord getNotifyHelper() {
        if (notifyHelper == null) {
            notifyHelper = new TipsWindowRecord();
        }
        return notifyHelper;
    }

    /**
     * 列表项间距，首项除外
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        // Only a left offset of 10dp is added, so the first card sits flush with the list start
        // and no card gets right spacing.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = DensityUtils.dp2px(10);
                }
            }
        };
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        // A horizontal, non-reversed list; the card width in VipMembershipAdapter is sized against
        // this orientation.
        return new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
    }

    /**
     * Guarded because onViewCreated calls it before any plans are loaded. VIP accounts see the
     * renew wording, others the open wording; at 19.9 the button reads 立即以19.9元开通 or 立即以19.9元续费.
     */
    private void updateBuyButtonText() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        boolean isVip = isVip2();
        Membership item = adapter.getItem(adapter.selectedPosition);
        if (!isVip) {
            buyButton.setText(String.format("立即以%s元开通", formatPrice(item.getPrice())));
        } else {
            buyButton.setText(String.format("立即以%s元续费", formatPrice(item.getPrice())));
        }
    }

    /**
     * Must run after the views are found in onViewCreated, because it reads vipRecyclerView and
     * buyButton and creates the adapter that onRetry fills.
     */
    private void setupViews() {
        vipRecyclerView.setLayoutManager(createLayoutManager());
        vipRecyclerView.addItemDecoration(createItemDecoration());
        adapter = new VipMembershipAdapter(getContext(), vipRecyclerView, isLandscape());
        vipRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(membershipSelectListener);
        buyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                CopyrightChecker.Companion.getInstance().checkResource(new ResId(100004, 0L), ()->buy());
            }
            private void buy() {
                onBuyClick();
            }
        });
    }

    /**
     * False when there is no current account; otherwise the account's own VIP flag decides.
     */
    private boolean isVip2() {
        Account currentAccount = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        return  currentAccount != null ? currentAccount.isVip() : false;
    }

    /**
     * Logged-in users open the conversion page with FLAG_ACTIVITY_CLEAR_TOP and a flag marking
     * that it came from this page; others are sent to login.
     */
    private void onExchangeClick(View view) {
        TraceReporter.report(TraceEventId.VIP_PURCHASE_EXCHANGE, null);
        if (getAccountService().hasLogin()) {
            Intent intent = new Intent(activity, VipConvertFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("arg.convert_from_vip", true);
            startFragment(intent);
        } else {
            Navigator.openLogin();
        }
    }

    /**
     * Logged-in users get the expiry popup only from the name or state text, so a logo tap does
     * nothing; logged-out users go to login from any of the three views.
     */
    private void onUserInfoClick(View view) {
        if (getAccountService().hasLogin()) {
            if (view == userStateView || view == usernameView) {
                TraceReporter.report(TraceEventId.VIP_PURCHASE_VIP_PERIOD, null);
                showVipPopup();
            }
        } else {
            TraceReporter.report(TraceEventId.VIP_PURCHASE_LOGIN, null);
            Navigator.openLogin();
        }
    }

    private void onServiceAgreementClick(View view) {
        Navigator.openUserProtocol((BaseActivity) getActivity());
    }

    private void onPrivacyPolicyClick(View view) {
        Navigator.openPrivacyPolicy((BaseActivity) getActivity());
    }

    /**
     * The dialog instance is created once and reused. Nothing is shown or recorded when it is
     * already added or when showDialog2 reports failure.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ExitVipPurchaseDialog();
        }

        if (!exitDialog.isAdded()) {
            if (!showDialog2(exitDialog, 1)) {
                return;
            }

            // Each successful show is recorded with its time before the count below is read.
            getNotifyHelper().recordDialogShow("ExitVipPurchaseDialog", System.currentTimeMillis());

            // 弹出满 3 次后，3 天内不再弹出
            if (getNotifyHelper().getDialogShowCount("ExitVipPurchaseDialog") >= 3) {
                // Because the count is read after recording, the third show itself pushes the next
                // allowed time three days ahead; onBackPressed checks that time before calling
                // this method.
                getNotifyHelper().setNextShowTime("ExitVipPurchaseDialog",
                        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3));
            }
        }
    }

    /**
     * The popup is created on first use and then reused, shown below the state text, offset 20dp
     * right and 10dp down.
     */
    private void showVipPopup() {
        if (vipPopup == null) {
            vipPopup = new VipDuePopup((BaseActivity) getActivity());
        }
        vipPopup.showAsDropDown(userStateView, DensityUtils.dp2px(20), DensityUtils.dp2px(10));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_purchaes_base;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_vip_buy;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_vip_purchase;
    }

    /**
     * Loads plans for the current account and fills the list. Called after account changes and
     * through the base fragment's retry path.
     */
    @Override
    protected void onRetry() {
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        long uid = 0L;
        String uid4ad = null;
        // Logged-out users, or accounts without basic info, load with uid 0 and a null cookie.
        if (account != null && account.getBasicInfo() != null) {
            uid = account.getId();
            uid4ad = account.getBasicInfo().cookie;
        }
        VipUtils.loadVipList(this, uid, new VipUtils.VipFilterHandler(this, uid, uid4ad) {
            @Override
            public void onVipResult(List<Membership> memberships, boolean autoRenew) {
                // With no adapter the list cannot be filled, so the error state is shown instead.
                if (adapter == null) {
                    showErrorFor(null);
                    return;
                }

                adapter.clearItems();
                adapter.addItems(memberships);
                adapter.notifyDataSetChanged();
                // Selecting the first plan resets selectedPosition to 0 and sets the tips and buy
                // button text for it.
                membershipSelectListener.onItemClick(0, vipRecyclerView, memberships.get(0));

                showContent();

                // INVISIBLE keeps the manage button's space so the header layout does not shift
                // when auto-renew is off.
                vipManagerButton.setVisibility(autoRenew ? View.VISIBLE : View.INVISIBLE);
                vipManagerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VipRenewFragment.start(VipPurchaseFragment.this);
                        TraceReporter.report(TraceEventId.VIP_PURCHASE_RENEW, null, new Pair<>("extValue", String.valueOf(account.getId())));
                    }
                });

                // For auto-renew accounts this replaces the state text written by the strategy: a
                // future expiry shows its yyyy-MM-dd date, a past one shows 已失效, both marked as
                // auto-renew.
                if (autoRenew) {
                    long expiryMillis = account.getExpiryTimeMs();
                    String date;
                    if (expiryMillis > System.currentTimeMillis()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        date = sdf.format(expiryMillis);
                    } else {
                        date = "已失效";
                    }
                    userStateView.setText(String.format("VIP有效期：%s（自动续费）", date));
                }
            }

            @Override
            public void onFailure(String message) {
                showErrorFor(null);
            }
        });
    }

    /**
     * Subscriptions passed in before the first call lazily create the composite; all of them are
     * cancelled together in releaseSubscriptions.
     */
    @Override
    public void addSubscription(Subscription s) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(s);
    }

    /**
     * Checks run in order and the first that handles the press wins: the base class, a return to a
     * previous conversion page, closing the expiry popup, then the exit dialog for non-VIP users.
     */
    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }
        // When this page was opened from the conversion page, the conversion page is restarted
        // with CLEAR_TOP and the pop-back extra instead of simply closing this page.
        if (getPreviousFragment() instanceof VipConvertFragment) {
            Intent intent = new Intent(activity, VipConvertFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BaseFragment.EXTRA_POP_BACK, true);
            startFragment(intent);
            return true;
        }
        if (vipPopup != null && vipPopup.isShowing()) {
            vipPopup.dismiss();
            return true;
        }

        // VIP users never see the exit dialog; non-VIP users see it only once the next allowed
        // show time set by showExitDialog has passed.
        boolean isVip = getAccountService().getCurrentAccount() != null &&
                getAccountService().getCurrentAccount().isVip();
        if (!isVip && getNotifyHelper().isNextShowTimeReached("ExitVipPurchaseDialog")) {
            showExitDialog();
            return true;
        }

        return false;
    }

    /**
     * Subscriptions are released before the base class is destroyed, so no pending load calls back
     * into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        releaseSubscriptions();
        UserStateCache.reset();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CopyrightChecker.Companion.getInstance().cancelChecks();
        getAccountService().unregisterAccountListener(accountListener);
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    /**
     * Pairs with onResume: page end is reported on each pause, page start on each resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.VIP_PURCHASE);
        MobclickAgent.onPageEnd(TraceEvent.VIP_PURCHASE.getLabel());
    }

    @Override
    public void onResume() {
        super.onResume();

        TraceReporter.reportTraceEventCode(TraceEvent.VIP_PURCHASE);
        MobclickAgent.onPageStart(TraceEvent.VIP_PURCHASE.getLabel());
    }

    /**
     * Order matters: the strategy is built first because the account listener and onRetry call its
     * initVipInfo, and setupViews needs the views found just below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Landscape and portrait share the plan list and header ids but differ in the lower
        // section.
        strategy = isLandscape() ? new LandscapePageStrategy() : new PortraitPageStrategy();
        strategy.initView(this, view);

        vipRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVIP);
        tipsView = view.findViewById(R.id.tv_tips);
        buyButton = view.findViewById(R.id.btn_buy);
        vipManagerButton = view.findViewById(R.id.btn_vip_manager);

        logoView = view.findViewById(R.id.iv_logo);
        usernameView = view.findViewById(R.id.tv_username);
        userStateView = view.findViewById(R.id.tv_user_state);

        setupViews();

        // The adapter is still empty here, so this call returns at once; the button text is set
        // later by the first-plan selection in onRetry.
        updateBuyButtonText();

        // The listener is registered before the refresh so that account callbacks caused by the
        // refresh are received and re-run initVipInfo and onRetry.
        getAccountService().registerAccountListener(accountListener);
        TingApplication.getInstance().getServiceManager().getAccountService().refreshAccountState(null);

        // The exchange button is added only when the preference enables it; it is inflated without
        // attaching and handed to the title bar, with a different text color in landscape.
        if (AppPreferences.getDefault().isShowExchange()) {
            TextView rightExtraView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.btn_edit, (ViewGroup) findChild(R.id.app_base_grp_title_right_extra), false);
            setRightExtraView(rightExtraView);
            if (isLandscape()) {
                rightExtraView.setTextColor(0xFF6F4C46);
            }
            rightExtraView.setText(R.string.lbl_vip_convert);

            rightExtraView.setOnClickListener(this::onExchangeClick);
        }

        // One listener serves the logo, name and state text; onUserInfoClick tells them apart by
        // the clicked view.
        View.OnClickListener listener = this::onUserInfoClick;
        logoView.setOnClickListener(listener);
        usernameView.setOnClickListener(listener);
        userStateView.setOnClickListener(listener);

        findChild(R.id.btn_service_agreement).setOnClickListener(this::onServiceAgreementClick);
        findChild(R.id.btn_privacy_policy).setOnClickListener(this::onPrivacyPolicyClick);
        // The voice key is a dict entry name; the returned player is kept only so onDestroyView
        // can release it.
        voicePlayer = VoicePlayUtils.playCachedVoice("dict_app_buy_vip_hint_voice_url");
    }

    /**
     * Unsubscribes all collected subscriptions once and drops the composite; a composite that
     * holds none is left in place.
     */
    public void releaseSubscriptions() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * initView is called once from onViewCreated; initVipInfo is also called again from the
     * account listener, so it must fully reset the header each time.
     */
    private interface PageStrategy {
        void initView(VipPurchaseFragment fragment, View rootView);
        void initVipInfo();
    }

    /**
     * Portrait layout: the header plus a tabbed three-column grid of recommended albums loaded per
     * subject category.
     */
    private static class PortraitPageStrategy implements PageStrategy {
        private TextView usernameView;
        private PlayerCircleImageView logoView;
        private ImageView vipStatusView;
        private TextView userStateView;

        private JaltalorTabLayout tabLayout;
        private RecyclerView recommendRecyclerView;
        private AlbumListAdapter albumAdapter;

        private VipPurchaseFragment fragment;

        /**
         * Every grid cell gets 18dp on both sides; cells from position 3 on, the second row onward
         * in a three-column grid, also get 22dp at the top.
         */
        private RecyclerView.ItemDecoration createItemDecoration() {
            return new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    outRect.left = DensityUtils.dp2px(18);
                    outRect.right = DensityUtils.dp2px(18);
                    if (itemPosition >= 3) {
                        outRect.top = DensityUtils.dp2px(22);
                    }
                }
            };
        }

        private RecyclerView.LayoutManager createLayoutManager() {
            return new GridLayoutManager(fragment.getContext(), 3);
        }

        /**
         * Sets up the grid and its click handling, then starts the category load whose result
         * builds the tabs and loads the first tab's albums.
         */
        private void setupAlbumList() {
            albumAdapter = new AlbumListAdapter(fragment.getContext());
            recommendRecyclerView.setLayoutManager(createLayoutManager());
            recommendRecyclerView.setAdapter(albumAdapter);
            recommendRecyclerView.addItemDecoration(createItemDecoration());
            albumAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener2<Object>() {
                @Override
                public void onItemClick(int position, View view, Object item) {
                    // Free albums open in the available-album page when available and in the
                    // default album page otherwise; paid albums always open in the default album
                    // page.
                    if (item instanceof GetSubject.Albums) {
                        GetSubject.Albums albums = (GetSubject.Albums) item;
                        if (albums.isAvailable()) {
                            Navigator.openExampleAlbum(fragment, DensityUtils.toLong(albums.getOriginId()));
                        } else {
                            Navigator.openAlbumDefault(fragment, DensityUtils.toLong(albums.getOriginId()));
                        }
                    } else if (item instanceof GetSubject.PayAlbum) {
                        GetSubject.PayAlbum payAlbum = (GetSubject.PayAlbum) item;
                        Navigator.openAlbumDefault(fragment, DensityUtils.toLong(payAlbum.getAlbumId()));
                    }
                }
            });

            // Only the first category load is handled; more-categories, category info, failures
            // and paging callbacks are ignored, so a failed load leaves no tabs.
            SubjectCategoryPresenter presenter = new SubjectCategoryPresenter(fragment, new SubjectCategoryView() {
                @Override
                public void onCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> categories) {
                    setupTabs(categories);
                }

                @Override
                public void onMoreCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> categories) {
                }

                @Override
                public void onCategoryInfoLoaded(GetSubjectCategory.SubjectCategory category) {
                }

                @Override
                public void onLoadFailed(String message) {
                }

                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLastPage() {
                }
            });
            // The category id is a fixed value; changing it changes which set of tabs the page
            // loads.
            presenter.setCategoryId("f9c36e0ea2334aedb3af559ff17de827");
            presenter.loadCategories();
        }

        /**
         * A new presenter is created for each tab selection; each one replaces the grid content
         * when its data arrives.
         */
        private void loadCategoryAlbums(GetSubjectCategory.SubjectCategory category) {
            SubjectAlbumPresenter subjectAlbumPresenter = new SubjectAlbumPresenter(fragment, new SubjectAlbumPresenter.SubjectAlbumCallback() {
                @Override
                public void onLoadError(String message) {
                }

                @Override
                public boolean shouldSkip(GetSubject.Entity entity) {
                    return false;
                }

                @Override
                public void onDataLoaded(List items) {
                    // Null or empty results and load errors leave the grid with whatever it showed
                    // before.
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    // The grid is cleared first, then filled with whole rows only: 7 items keep 6,
                    // 3 keep 3, and 2 items keep none, leaving the grid empty.
                    albumAdapter.clearItems();
                    // 只保留整行（每行 3 个）
                    List allItems = items.subList(0, items.size() / 3 * 3);
                    albumAdapter.addItems(allItems);
                    albumAdapter.notifyDataSetChanged();
                }
            });
            subjectAlbumPresenter.setSubjectId(category.getId());
            subjectAlbumPresenter.loadSubject();
        }

        /**
         * Builds one tab per category in list order, so a tab's position indexes the same
         * category.
         */
        private void setupTabs(List<GetSubjectCategory.SubjectCategory> categories) {
            // Four or fewer categories pass mode 1 to the tab layout; more categories pass mode 0.
            tabLayout.setTabMode(categories.size() <= 4 ? 1 : 0);
            for (GetSubjectCategory.SubjectCategory category : categories) {
                JaltalorTabLayout.Tab tab = tabLayout.newTab();
                tab.setText(category.getName());
                tabLayout.addTab(tab);
            }

            tabLayout.addOnTabSelectedListener(new JaltalorTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(JaltalorTabLayout.Tab tab) {
                    // Only a change of selection loads albums; reselecting the current tab does
                    // nothing.
                    GetSubjectCategory.SubjectCategory category = categories.get(tab.getPosition());
                    loadCategoryAlbums(category);
                }

                @Override
                public void onTabUnselected(JaltalorTabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(JaltalorTabLayout.Tab tab) {
                }
            });
            // The first category is loaded directly rather than through the tab listener.
            loadCategoryAlbums(categories.get(0));
        }

        /**
         * Keeps the fragment for later calls, finds the header and recommendation views, then
         * fills the header and starts the album list.
         */
        @Override
        public void initView(VipPurchaseFragment fragment, View rootView) {
            this.fragment = fragment;

            logoView = rootView.findViewById(R.id.iv_logo);
            vipStatusView = rootView.findViewById(R.id.iv_vip_status);
            usernameView = rootView.findViewById(R.id.tv_username);
            userStateView = rootView.findViewById(R.id.tv_user_state);

            tabLayout = rootView.findViewById(R.id.tablayout);
            recommendRecyclerView = rootView.findViewById(R.id.recyclerViewRecommend);
            initVipInfo();
            setupAlbumList();
        }

        /**
         * Resets the header from the current account state. The border is set on every call
         * because the method is re-run on account changes.
         */
        @Override
        public void initVipInfo() {
            logoView.setBorderAttributes(0, 0, 0x22FFFFFF);

            AccountService accountService = fragment.getAccountService();
            // The logged-out state also clears the arrow drawable and VIP mark left from any
            // earlier logged-in state.
            if (!accountService.hasLogin()) {
                logoView.setImageResource(R.drawable.ic_me_default_avatar);
                usernameView.setText("点击登录");
                userStateView.setText("立即登录查看我的会员");
                userStateView.setCompoundDrawables(null, null, null, null);
                vipStatusView.setSelected(false);
                return;
            }

            // Logged-in users show the selected child's avatar and name; a random default avatar
            // serves as placeholder, error image and fallback when no avatar URL exists.
            Child child = accountService.getSelectedChild();
            String avatar = child.getAvatar();
            int defaultAvatar = AvatarPicker.pickAvatar();
            String childName = child.getName();

            if (!TextUtils.isEmpty(avatar)) {
                GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(fragment);
                builder.setUrl(avatar);
                builder.placeholder(defaultAvatar);
                builder.error(defaultAvatar);
                builder.into(logoView);
            } else {
                logoView.setImageResource(defaultAvatar);
            }

            // The name shows the child's name followed by the account id in full-width
            // parentheses, for example "Name（12345）".
            String name = childName + "（" + accountService.getCurrentAccount().getId() + "）";
            usernameView.setText(name);

            // The expand arrow hints that the state text opens the expiry popup, which only
            // logged-in users get.
            userStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vip_expand_arrow, 0);

            Account account = accountService.getCurrentAccount();
            long expiryMillis = account.getExpiryTimeMs();

            // Not-opened means a non-VIP account with no expiry text or a zero expiry time; any
            // other account shows its expiry date.
            if (!account.isVip() && (TextUtils.isEmpty(account.getExpiryTime()) || expiryMillis == 0)) {
                userStateView.setText("未开通会员");
                vipStatusView.setSelected(false);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(expiryMillis);
                // A past expiry shows the date with 已过期 and an unselected VIP mark; a current one
                // shows the date as the validity period and selects the mark.
                if (expiryMillis < System.currentTimeMillis()) {
                    userStateView.setText(String.format("%s已过期", date));
                    vipStatusView.setSelected(false);
                } else {
                    userStateView.setText(String.format("VIP有效期：%s", date));
                    vipStatusView.setSelected(true);
                }
            }
        }
    }

    /**
     * Landscape layout: the header plus an ad banner, partner VIP list, FAQ text and QR code, each
     * filled from ProjectDictConfig values.
     */
    private static class LandscapePageStrategy implements PageStrategy {
        private ImageView adImageView;
        private ImageView qrCodeView;
        private RecyclerView unionVipRecyclerView;
        private TextView unionVipTitleView;
        private View rootView;
        private PlayerCircleImageView logoView;
        private ImageView vipCrownView;
        private TextView usernameView;
        private TextView userStateView;

        private TextView bottomTipsView;

        private VipPurchaseFragment fragment;

        private void bindAd() {
            // The banner stays hidden unless a configured ad exists and its image actually loads.
            adImageView.setVisibility(View.GONE);
            ProjectDictConfig.VipAdJSON ad = ProjectDictConfig.getInstance().getVipAd();
            if (ad == null || ad.isEmpty()) {
                return;
            }

            adImageView.setOnClickListener(v -> {
                onAdClick(ad, v);
            });

            GlideRequestBuilder<Drawable> builder = GlideRequestFactory.withFragment(fragment).load(ad.imgUrl);
            // The banner becomes visible only when the image resource is set, so a failed load
            // keeps it hidden.
            builder.into(new DrawableImageViewTarget(adImageView) {
                @Override
                protected void setResource(Drawable resource) {
                    super.setResource(resource);
                    adImageView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Builds the FAQ text and records each section's end offset as it appends, so bold spans
         * track the text even when an answer's length changes.
         */
        private void bindFaq() {
            String tips = "常见问题";
            tips += "\n\n1. 如何管理/取消自动续费？";
            // Each bold span runs from the end of the previous answer to the end of the next
            // question, including the blank lines before that question.
            int boldLineLength2 = tips.length();
            tips += "\n开通连续包月后，会按照您选择的支付方式在会员到期前一天自动续费会员。如您需要确认下次扣费日期、支付方式等信息；在本页面顶部点击“管理自动续费”按钮（仅自动续费用户可见），即可查看。\n" +
                    "\n如需取消自动续费，可前往微信可在“微信”-“我”-“支付”-“右上角更多按钮”-“扣费服务”，即可随时关闭自动续费。";
            int length = tips.length();
            tips += "\n\n2. 开通会员能否退款？";
            int boldLineLength4 = tips.length();
            tips += "\n小星星会员服务属于虚拟商品，一经售出暂不支持退款。";
            int length2 = tips.length();
            tips += "\n\n3. 开通会员可以收听哪些内容？";
            int boldLineLength6 = tips.length();
            tips += "\n加入会员即可免费畅享指定节目，此类节目均带有【VIP】标识。";

            SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
            // The first span covers offsets 0 to 4, exactly the four-character heading 常见问题; the
            // next three cover the three questions with the same bold style, size and color.
            ssb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, DensityUtils.dp2px(16),
                    ColorStateList.valueOf(0xFF5B3C37), null), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, DensityUtils.dp2px(16),
                    ColorStateList.valueOf(0xFF5B3C37), null), 4, boldLineLength2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, DensityUtils.dp2px(16),
                    ColorStateList.valueOf(0xFF5B3C37), null), length, boldLineLength4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, DensityUtils.dp2px(16),
                    ColorStateList.valueOf(0xFF5B3C37), null), length2, boldLineLength6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomTipsView.setText(ssb);
        }

        /**
         * Shows partner VIP entries in a horizontal list; the section title takes its text from
         * the first entry's name when that name is non-empty.
         */
        private void bindUnionVip() {
            List<ProjectDictConfig.UnionVip> dataArray = ProjectDictConfig.getInstance().getUnionVipList();
            // With no entries only the title is hidden; the list gets no adapter and stays empty.
            if (dataArray == null || dataArray.isEmpty()) {
                unionVipTitleView.setVisibility(View.GONE);
                return;
            }

            if (!TextUtils.isEmpty(dataArray.get(0).name)) {
                unionVipTitleView.setText(dataArray.get(0).name);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            unionVipRecyclerView.setLayoutManager(layoutManager);
            // Every item, including the last, gets 16dp on its right.
            unionVipRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                final int spacing = DensityUtils.dp2px(16);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.right = spacing;
                }
            });
            // An anonymous adapter whose items are partner entries drawn by UnionVipItemView at
            // their wrap-content size.
            BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<ProjectDictConfig.UnionVip>(fragment.getContext()) {
                @Override
                protected ItemViewFactory createViewFactory() {
                    return new DefaultLayoutProvider() {
                        @Override
                        public View createItemView(int viewType) {
                            return new UnionVipItemView(fragment.getContext());
                        }

                        @Override
                        public RecyclerView.LayoutParams createLayoutParams(RecyclerView.ViewHolder holder, int position) {
                            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    };
                }
            };
            adapter.addItems(dataArray);
            unionVipRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener ((BaseRecyclerAdapter.OnItemClickListener2<ProjectDictConfig.UnionVip>) (position, view, item) ->  {
                onUnionVipClick(position, view, item);
            });
        }

        /**
         * An empty QR code URL hides both the title and the container; otherwise the image loads
         * and an exposure is reported when the container supports exposure callbacks.
         */
        private void bindQrCode() {
            String qrCodeUrl = ProjectDictConfig.getInstance().getVipQrCode();
            View qrCodeContainerView = rootView.findViewById(R.id.layout_qrcode_content);
            if (TextUtils.isEmpty(qrCodeUrl)) {
                rootView.findViewById(R.id.tv_qrcode_title).setVisibility(View.GONE);
                qrCodeContainerView.setVisibility(View.GONE);
            } else {
                if (qrCodeContainerView instanceof ExposureListener) {
                    ((ExposureListener) qrCodeContainerView).setExposureCallback((v, position) ->
                            TraceReporter.reportWithItem(TraceEventId.VIP_PURCHASE_FREE_VIP_QRCODE, null));
                }
                GlideImageLoader.GlideBuild build = GlideImageLoader.forFragment(fragment);
                build.setUrl(qrCodeUrl);
                build.into(qrCodeView);
            }
        }

        /**
         * Reports the click twice, once with the ad name as a title pair and once as the value of
         * the recommend event.
         */
        private void onAdClick(ProjectDictConfig.VipAdJSON ad, View v) {
            TraceReporter.report(TraceEventId.VIP_PURCHASE_AD, null, Pair.create("title", ad.name));
            TraceReporter.report(TraceEventId.VIP_PURCHASE_AD_RECOMMEND, ad.name);

            // HTTP ad links open as web pages carrying this page's trace and source id; other
            // links go through jumpWithHint with the source set to "vipAd".
            if (SchemaController.isHttpUrl(ad.url)) {
                BaseActivity baseActivity = fragment.activity;
                String url = ad.url;
                SourceInfo source = new SourceInfo();
                source.setSource(fragment.getFromPageTrace());
                source.setId(fragment.getFromId());
                Navigator.openWebPageWithTitle(baseActivity, url, null, source);
            } else {
                BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
                String url = ad.url;
                SourceInfo source = new SourceInfo();
                source.setSource("vipAd");
                SchemaController.jumpWithHint(baseActivity, url, source);
            }
        }

        /**
         * Reports the entry name before navigating.
         */
        private void onUnionVipClick(int position, View view, ProjectDictConfig.UnionVip item) {
            TraceReporter.report(TraceEventId.VIP_PURCHASE_UNION_VIP_ITEM, item.name);
            // HTTP links open as web pages with this page's trace and source id. Other URLs go
            // through jump with no source info.
            if (SchemaController.isHttpUrl(item.url)) {
                BaseActivity baseActivity = fragment.activity;
                String url = item.url;
                SourceInfo source = new SourceInfo();
                source.setSource(fragment.getFromPageTrace());
                source.setId(fragment.getFromId());
                Navigator.openWebPageWithTitle(baseActivity, url, null, source);
            } else {
                SchemaController.jump((BaseActivity) fragment.getActivity(), item.url);
            }
        }

        /**
         * Keeps the fragment and root view for later lookups and calls, fills the header, then
         * binds the ad, partner list, FAQ and QR code sections.
         */
        @Override
        public void initView(VipPurchaseFragment fragment, View rootView) {
            this.fragment = fragment;
            this.rootView = rootView;
            logoView = rootView.findViewById(R.id.iv_logo);
            vipCrownView = rootView.findViewById(R.id.iv_vip_crown);
            usernameView = rootView.findViewById(R.id.tv_username);
            userStateView = rootView.findViewById(R.id.tv_user_state);

            adImageView = rootView.findViewById(R.id.iv_ad);
            qrCodeView = rootView.findViewById(R.id.iv_qr_code);
            unionVipRecyclerView = rootView.findViewById(R.id.recyclerViewUnionVIP);
            unionVipTitleView = rootView.findViewById(R.id.tv_union_vip_title);
            bottomTipsView = rootView.findViewById(R.id.tv_bottom_tips);
            initVipInfo();

            bindAd();
            bindUnionVip();
            bindFaq();
            bindQrCode();
        }

        /**
         * Same header logic as the portrait strategy, but with a 3dp border and the crown view as
         * the VIP mark.
         */
        @Override
        public void initVipInfo() {
            logoView.setBorderAttributes(0, DensityUtils.dp2px(3), 0xFFF9DE7B);

            AccountService accountService = fragment.getAccountService();
            if (!accountService.hasLogin()) {
                logoView.setImageResource(R.drawable.ic_me_default_avatar);
                usernameView.setText("点击登录");
                userStateView.setText("立即登录查看我的会员");
                userStateView.setCompoundDrawables(null, null, null, null);
                vipCrownView.setSelected(false);
                return;
            }

            Child child = accountService.getSelectedChild();
            String avatar = child.getAvatar();
            int defaultAvatar = AvatarPicker.pickAvatar();
            String childName = child.getName();

            if (!TextUtils.isEmpty(avatar)) {
                GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(fragment);
                builder.setUrl(avatar);
                builder.placeholder(defaultAvatar);
                builder.error(defaultAvatar);
                builder.into(logoView);
            } else {
                logoView.setImageResource(defaultAvatar);
            }

            String name = childName + "（" + accountService.getCurrentAccount().getId() + "）";
            usernameView.setText(name);

            userStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vip_expand_arrow, 0);

            Account account = accountService.getCurrentAccount();
            long expiryMillis = account.getExpiryTimeMs();

            if (!account.isVip() && (TextUtils.isEmpty(account.getExpiryTime()) || expiryMillis == 0)) {
                userStateView.setText("未开通会员");
                vipCrownView.setSelected(false);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(expiryMillis);
                if (expiryMillis < System.currentTimeMillis()) {
                    userStateView.setText(String.format("%s已过期", date));
                    vipCrownView.setSelected(false);
                } else {
                    userStateView.setText(String.format("VIP有效期：%s", date));
                    vipCrownView.setSelected(true);
                }
            }
        }

        /**
         * One partner VIP entry showing only its image, with the square loading image used both
         * while loading and on error.
         */
        public static class UnionVipItemView extends BaseView implements ItemBindable<ProjectDictConfig.UnionVip> {

            private ImageView imageView;

            public UnionVipItemView(Context context) {
                super(context);
            }

            @Override
            protected void findViews() {
                imageView = findViewById(R.id.iv_img);
            }

            @Override
            protected int getLayoutId() {
                return R.layout.item_union_vip;
            }

            @Override
            public void bindData(int position, ProjectDictConfig.UnionVip item) {
                GlideRequestBuilder<Drawable> builder = GlideRequestFactory.withContext(getContext()).load(item.imgUrl);
                builder.placeholderResId(R.mipmap.jaltalor_loading_img_1_to_1);
                builder.errorResId(R.mipmap.jaltalor_loading_img_1_to_1);
                builder.into(imageView);
            }
        }
    }

    /**
     * One recommended album cell; it accepts both free album entries and paid album entries from
     * the subject presenter.
     */
    private static class AlbumItemView extends BaseView implements ItemBindable<Object> {
        private TagRateImageView coverView;
        private TextView titleView;
        private TextView playCountView;

        public AlbumItemView(Context context) {
            super(context);
        }

        @Override
        protected void findViews() {
            coverView = findViewById(R.id.iv_album_cover);
            titleView = findViewById(R.id.tv_album_title);
            playCountView = findViewById(R.id.tv_play_count);
        }

        @Override
        protected void setupViews() {
        }

        @Override
        protected void loadData() {
        }

        @Override
        protected int getLayoutId() {
            return R.layout.jaltalor_item_buyvip_recommend;
        }

        @Override
        public void bindData(int position, Object item) {
            if (item instanceof GetSubject.Albums) {
                GetSubject.Albums albums = (GetSubject.Albums) item;
                // Free albums get their corner tag from their album type and show a formatted play
                // count.
                int tag = ChipImageItem.resolveAlbumType(albums);
                int tagRes = ChipImageItem.labelResOfType(tag);
                coverView.setTagResId(tagRes);
                com.jaltalor.platform.dynamicpage.view.BaseView.loadImage(coverView, albums.getImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                titleView.setText(albums.getName());
                playCountView.setText(CountFormatter.formatCount(albums.getPlaysCount()));
                playCountView.setVisibility(View.VISIBLE);
            } else if (item instanceof GetSubject.PayAlbum) {
                GetSubject.PayAlbum albums = (GetSubject.PayAlbum) item;
                // Paid albums get a tag resolved from flags that include the album's VIP flag;
                // their play count is filled with 0 but hidden with INVISIBLE, so cell heights
                // match.
                int tag = ChipImageItem.resolveTypeFromFlags(true, albums.isVip(), true);
                int tagRes = ChipImageItem.labelResOfType(tag);
                coverView.setTagResId(tagRes);
                com.jaltalor.platform.dynamicpage.view.BaseView.loadImage(coverView, albums.getImgPath(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                titleView.setText(albums.getTitle());
                playCountView.setText(CountFormatter.formatCount(0L));
                playCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Grid adapter for recommended albums; every item uses AlbumItemView, which decides how to
     * draw by the item's runtime type.
     */
    public static class AlbumListAdapter extends BaseRecyclerAdapter<Object> {
        public AlbumListAdapter(Context context) {
            super(context);
        }

        @Override
        protected ItemViewFactory createViewFactory() {
            return new DefaultLayoutProvider() {
                @Override
                public View createItemView(int viewType) {
                    return new AlbumItemView(context);
                }
            };
        }
    }
}
