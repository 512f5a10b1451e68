/*
 * Shows one channel of dynamic cards under a member header or banner, with a floating
 * member-purchase button. onViewCreated reads the channel id and title from the arguments, wires
 * the button and list, registers for account changes and gets a player from
 * VoicePlayUtils.playCachedVoice. initRecyclerView uses a CardListLoader in landscape and a
 * ChannelPresenter otherwise. The list shows the loader's own adapter, and the loader's view
 * provider builds the header views that loadListener.showTop installs. Account callbacks refresh
 * member info in those header views, and scrolling toggles the float button.
 */
package com.ximalaya.ting.kid.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.adapter.DynamicPageAdapter;
import com.jaltalor.platform.dynamicpage.model.BannerEntity;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.HasViewType;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.fragmentui.SingleTopComparator;
import com.ximalaya.ting.kid.land.cards.CardListLoader;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.VoicePlayUtils;
import com.ximalaya.ting.kid.widget.vip.VipBannerView;
import com.ximalaya.ting.kid.widget.vip.VipHeadView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import app.presenter.channel.ChannelPresenter;
import app.presenter.channel.HeaderViewBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VipLimitlessFragment extends SlideTitleFragment implements SingleTopComparator {

    /**
     * These are argument keys; ARG_CHANNEL_ID is also read from intents in equalsIntent.
     */
    private static final String ARG_CHANNEL_ID = "arg_channel_id";
    private static final String ARG_CHANNEL_TITLE = "arg_channel_title";

    private XRecyclerView recyclerView;
    private DynamicPageAdapter adapter;
    private ChannelPresenter channelLoader;
    private String channelId;
    private String channelTitle;

    /**
     * Handles every child click in the list after it is given the current channel id and title.
     */
    private RecommendBFragment.ChannelClickListener clickListener9 =
            new RecommendBFragment.ChannelClickListener(this);

    /**
     * Passed to the loaders and cleared in onDestroyView.
     */
    private SimpleSubscriptionEnable subscriptions = new SimpleSubscriptionEnable();

    private View floatBuyButton;
    private TextView scrollHintView;
    private VoicePlayer voicePlayer;

    // 账号信息回调
    private AccountChangeListener accountListener = new AccountChangeListener() {

        // Both account callbacks defer their work through postTask.
        @Override
        public void onAccountChanged() {
            postTask(() -> refreshFromAccountChange());
        }

        private void refreshFromAccountChange() {
            // 仅更新会员信息的显示
            refreshVipViews();
        }

        @Override
        public void onAccountStateChanged() {
            postTask(() -> refreshFromAccountState());
        }

        private void refreshFromAccountState() {
            // 仅更新会员信息的显示
            refreshVipViews();
        }
    };


    /**
     * Loader callbacks; onRetry installs this object with setView.
     */
    private ChannelPresenter.ChannelView loadListener = new ChannelPresenter.ChannelView() {

        @Override
        public void showError(String msg) {
            // An error is handled like an empty result, and msg is not shown.
            showEmpty();
        }

        // Ends both list indicators and switches the page to its error state with a fixed
        // exception.
        @Override
        public void showEmpty() {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            showErrorFor(new Exception("card load failure."));
        }

        // All header views are removed before headViews are added, so repeated loads do not stack
        // duplicates. setNoMore is set because onLoadMore does nothing on this page.
        @Override
        public void showTop(ChannelTop channelTop, List<View> headViews) {
            showContent();
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            recyclerView.setNoMore(true);

            recyclerView.removeAllHeaderViews();
            for (View v : headViews) {
                recyclerView.addHeaderView(v);
            }
            adapter.notifyDataSetChanged();
        }

        // Earlier cards whose sort value shares its top four bits with UNSUPPORTED_TYPE's view
        // type are dropped first, so a reload replaces the cards instead of appending to them.
        @Override
        public void showCards(List<DynamicItem> cards) {
            removeItemsOfType(HasViewType.UNSUPPORTED_TYPE.getViewType());
            showChannelItems(cards);
        }
    };


    private VipHeadView headView;
    private VipBannerView bannerView;
    private List<View> headViews;

    /**
     * Builds the banner header once and returns the cached list on later calls, so any later
     * topContent is ignored until onDestroyView clears the cache. The banner binds the adapter's
     * current child click listener at position 0.
     */
    private List<View> createBannerViews(ChannelTop.Content topContent) {
        if (headViews != null) {
            return headViews;
        }
        headViews = new ArrayList<>(); // init

        bannerView = new VipBannerView(getContext());
        HeaderViewBuilder.setFullWidthLayout(bannerView);
        bannerView.bindItemListener(adapter.getChildClickListener(), 0);
        bannerView.bindData(0, new BannerEntity(topContent.getBannerList()));
        headViews.add(bannerView);
        return headViews;
    }

    /**
     * Unlike the banner, a new VipHeadView is built on every call, and only the latest is kept in
     * headView for member refreshes.
     */
    private List<View> createHeadViews() {
        List<View> views = new ArrayList<>();
        headView = new VipHeadView(getContext());
        HeaderViewBuilder.setFullWidthLayout(headView);
        headView.bindItemListener(adapter.getChildClickListener(), 0);
        views.add(headView);
        return views;
    }

    /**
     * True while the float button counts as hidden. It starts false, so the first show request
     * does nothing and the button begins visible.
     */
    private boolean isHeaderHidden = false;
    private AnimatorSet hideAnimSet;

    /**
     * Shows or hides the float button and does nothing when it is already in the requested state.
     * Showing cancels a running hide, resets alpha and slides the button up from 30dp below over
     * 200 ms. Hiding slides it down to 30dp from its current offset while fading it out over 300
     * ms.
     */
    private void animateFloatButton(final View btnBuyVip, boolean show) {
        if (show) {
            if (!isHeaderHidden) {
                return;
            }
            isHeaderHidden = false;
            if (hideAnimSet != null) {
                // cancel() also fires onAnimationEnd on the hide set; isHeaderHidden is already
                // false by then, so that handler leaves the button visible.
                hideAnimSet.cancel();
            }
            btnBuyVip.setAlpha(1f);
            btnBuyVip.setVisibility(View.VISIBLE);
            ObjectAnimator animFollow = ObjectAnimator.ofFloat(
                    btnBuyVip,
                    "translationY",
                    DensityUtils.dp2px(30), 0
            );
            animFollow.setDuration(200);
            animFollow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    btnBuyVip.setVisibility(View.VISIBLE);
                }
            });
            animFollow.start();
        } else {
            if (isHeaderHidden) {
                return;
            }
            isHeaderHidden = true;
            ObjectAnimator animFollow = ObjectAnimator.ofFloat(
                    btnBuyVip,
                    "translationY",
                    DensityUtils.dp2px(30)
            );
            ObjectAnimator animHide = ObjectAnimator.ofFloat(
                    btnBuyVip,
                    "alpha", 1f, 0f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(animFollow).with(animHide);
            animSet.setDuration(300);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is hidden only if no show request has arrived in the meantime.
                    if (isHeaderHidden) {
                        btnBuyVip.setVisibility(View.GONE);
                    }
                }
            });
            hideAnimSet = animSet;
            animSet.start();
        }
    }

    private void setScrollHintVisible(boolean visible) {
        if (scrollHintView == null) {
            return;
        }
        // INVISIBLE keeps the hint's layout space.
        scrollHintView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 刷新所有会员信息
     */
    private void refreshVipViews() {
        // Either view is null until a view provider has built it.
        if (headView != null) {
            headView.refreshUserInfo();
        }
        if (bannerView != null) {
            bannerView.refreshUserInfo();
        }
    }

    private void initBuyButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceReporter.report(TraceEventId.VIP_LIMITLESS_BUY_VIP, "float");
                // Logged-in users open the purchase page with source "limitless"; everyone else is
                // sent to login.
                if (getAccountService().hasLogin()) {
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setSource("limitless");
                    Navigator.openVipPurchase(VipLimitlessFragment.this,
                            -1, sourceInfo);
                } else {
                    Navigator.openLogin();
                }
            }
        };
        floatBuyButton = findChild(R.id.btn_float_vip_buy);
        floatBuyButton.setOnClickListener(clickListener);
    }

    private void initRecyclerView() {
        recyclerView = (XRecyclerView) findChild(R.id.recycler_view);

        // The first visible position drives the hint and the float button: at positions 0 and 1
        // they are hidden, and from 2 onward they are shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    setScrollHintVisible(firstVisibleItemPosition > 1);
                    animateFloatButton(floatBuyButton, firstVisibleItemPosition > 1);
                }
            }
        });

        ResourceWrapper.applyAdjustedMetrics(getContext().getResources().getDisplayMetrics());

        if (isLandscape()) {
            channelLoader = new CardListLoader(getContext(), null, null, subscriptions);
            channelLoader.setCardViewProvider(new ChannelPresenter.CardViewProvider() {
                @Override
                public List<View> createViews(int viewContentType, ChannelTop.Content topContent) {
                    // No header is returned when the top content or its channel is missing.
                    if (topContent == null || topContent.getChannel() == null) {
                        return null;
                    }
                    // The channel name becomes the title only when no title argument was given.
                    if (TextUtils.isEmpty(channelTitle)) {
                        setTitleText(topContent.getChannel().getName());
                    }
                    String tagString = topContent.getChannel().getTags();
                    // Only channels that pass containsVipTag get the banner header; all others get
                    // none.
                    if (containsVipTag(tagString)) {
                        return createBannerViews(topContent);
                    }

                    return null;
                }
            });
        } else {
            channelLoader = new ChannelPresenter(getContext(), null, subscriptions);
            channelLoader.setCardViewProvider(new ChannelPresenter.CardViewProvider() {

                @Override
                public List<View> createViews(int viewContentType, ChannelTop.Content topContent) {
                    if (topContent != null && topContent.getChannel() != null && TextUtils.isEmpty(channelTitle)) {
                        setTitleText(topContent.getChannel().getName());
                    }
                    // Only this view content type gets the member header view.
                    if (viewContentType == 335548416) {
                        return createHeadViews();
                    }
                    return null;
                }
            });
        }
        // The list shows the loader's own adapter, so items the loader adds appear without further
        // wiring.
        adapter = channelLoader.getDataFactory();
        adapter.setTraceTag(channelTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Without a channel id there is nothing to load, so the indicator is just ended.
                if (channelId == null) {
                    recyclerView.refreshComplete();
                    return;
                }
                // Refresh requests the top through the delayed variant with 2000, and the cards
                // through loadCards.
                channelLoader.loadChannelTopDelayed(
                        channelId, HasViewType.UNSUPPORTED_TYPE, 2000);
                channelLoader.loadCards(channelId, HasViewType.UNSUPPORTED_TYPE);
            }

            // Left empty; this pairs with setNoMore in showTop.
            @Override
            public void onLoadMore() {

            }
        });

        // Header views read getChildClickListener when they are built, so this listener must be
        // set before any load creates them.
        adapter.setChildClickListener(new ItemBinder.ChildClickListener() {
            @Override
            public void onChildClick(View v, int position) {
                clickListener9.setChannelId(channelId);
                clickListener9.setChannelName(channelTitle);
                clickListener9.onClick(v);
            }
        });
    }

    /**
     * Splits on a literal | (escaped because split takes a regex) and looks for an exact "12"
     * token. "3|12|7" gives true; "112", "" and null give false.
     */
    public static boolean containsVipTag(String tagString) {
        if (tagString == null) {
            return false;
        }
        for (String tagId : tagString.split("\\|")) {
            if ("12".equals(tagId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches only when this fragment's arguments hold a channel id equal to the intent's extra
     * under the same key; a missing id on either side yields false.
     */
    @Override
    public boolean equalsIntent(Intent intent) {
        return intent != null
                && getArguments() != null
                && getArguments().getString(ARG_CHANNEL_ID) != null
                && getArguments().getString(ARG_CHANNEL_ID).equals(
                intent.getStringExtra(ARG_CHANNEL_ID)
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Undoes onViewCreated: it drops the subscriptions, unregisters the account listener and
     * releases the voice player. Nulling the cached banner lets the next view build a fresh one
     * bound to its new adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        subscriptions.removeSubscription();
        getAccountService().unregisterAccountListener(accountListener);
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        headViews = null;
        bannerView = null;
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        TraceReporter.reportTraceEvent(TraceEvent.VIP_LIMITLESS);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.VIP_LIMITLESS);
    }

    /**
     * Arguments must be present. The title is read before initRecyclerView, which passes it to the
     * adapter as the trace tag and checks it in the view providers. The buy button is found first
     * so the scroll listener has it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelId = getArguments().getString(ARG_CHANNEL_ID);
        channelTitle = getArguments().getString(ARG_CHANNEL_TITLE);
        setTitleText(channelTitle);
        initBuyButton();
        initRecyclerView();

        getAccountService().registerAccountListener(accountListener);
        voicePlayer = VoicePlayUtils.playCachedVoice("dict_app_hear_vip_hint_voice_url");
    }

    /**
     * setView comes before the loads so that their results reach loadListener.
     */
    @Override
    protected void onRetry() {
        channelLoader.setView(loadListener);
        channelLoader.loadChannelTop(channelId, HasViewType.UNSUPPORTED_TYPE);
        channelLoader.loadCards(channelId, HasViewType.UNSUPPORTED_TYPE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_vip_limitless;
    }

    /**
     * Appends the cards, then orders all of the adapter's items by source sort value before
     * redrawing.
     */
    public void showChannelItems(List<DynamicItem> items) {
        adapter.addItems(items);
        adapter.sortBySourceSort();
        adapter.notifyDataSetChanged();
    }

    /**
     * 将所有对应的view类型 全部移除
     */
    protected boolean removeItemsOfType(int viewType) {
        // Compares only the top four bits of each sort value with those of viewType, via >> 28;
        // for example, 0x30000005 and 0x30000000 both give 3 and so match. The iterator's remove
        // keeps the loop valid while items are deleted.
        boolean removed = false;
        for (Iterator<? super DynamicItem> iter = adapter.getItems().iterator(); iter.hasNext(); ) {
            DynamicItem element = (DynamicItem) iter.next();
            if ((element.getSourceSort() >> 28) == (viewType >> 28)) {
                iter.remove();
                removed = true;
            }
        }
        return removed;
    }
}
