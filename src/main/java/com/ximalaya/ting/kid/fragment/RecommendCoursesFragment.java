/*
 * Shows one content channel as a pull-to-refresh list of dynamic cards under an account header.
 * The channel comes from a prefix in the arguments. When onRetry runs, it fetches the channel
 * list, picks the matching channel, and loadChannelContent points the presenter at it. The
 * presenter's results come back through channelLoadListener: header views replace the list
 * headers, and cards replace earlier cards of the same sort group in the shared adapter. Account
 * and children listeners are registered in onViewCreated and unregistered in onDestroyView; they
 * redraw the header and reload one specific channel. Subscriptions go into a lazily created
 * composite that onDestroy cancels.
 */
package com.ximalaya.ting.kid.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.dynamicpage.adapter.DynamicPageAdapter;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.HasViewType;
import com.jaltalor.platform.http.bean.dynamicpage.Channel;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.land.cards.CardListLoader;
import com.ximalaya.ting.kid.listener.IScrollUp;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.widget.LoginArrowRefreshHeader;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import app.presenter.channel.ChannelLoader;
import app.presenter.channel.ChannelPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendCoursesFragment extends BaseAnalyticsFragment implements IScrollUp, SubscriptionEnable {
    /**
     * Set in onViewCreated: a CardListLoader in landscape, otherwise a plain ChannelPresenter. Its
     * data factory becomes the list adapter.
     */
    private ChannelPresenter contentLoader;
    /**
     * A single shared instance; the child-click handler writes the current channel id and name
     * into it before every click it forwards.
     */
    private RecommendBFragment.ChannelClickListener itemClickListener = new RecommendBFragment.ChannelClickListener(this);
    /**
     * Caches the "arg.channelPrefix" argument. An empty value means it has not been read yet or
     * holds nothing, so getChannelPrefix reads the arguments again.
     */
    private String mChannelPrefix = "";
    /**
     * Stays null until onRetry finds a channel matching the prefix. Refresh, pause and resume skip
     * their work while it is null.
     */
    private Channel mCurChannel;
    private DynamicPageAdapter recyclerAdapter;
    private XRecyclerView recyclerView;
    /**
     * Posts the refresh to the fragment's task queue instead of touching views inside the account
     * service callback. It redraws the header and reloads only the channel that loadIfPictureBook
     * matches.
     */
    private ChildrenListener childrenListener = new ChildrenListener() {
        private void refreshHeaderAndCards() {
            RecommendCoursesFragment.this.updateAccountHeader();
            RecommendCoursesFragment.this.loadIfPictureBook();
        }

        @Override
        public void onChildrenChanged() {
            RecommendCoursesFragment.this.postTask(() -> refreshHeaderAndCards());
        }
    };
    /**
     * Works like the children listener on account changes; account state changes are ignored.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        private void refreshHeaderAndCards() {
            RecommendCoursesFragment.this.updateAccountHeader();
            RecommendCoursesFragment.this.loadIfPictureBook();
        }

        @Override
        public void onAccountChanged() {
            RecommendCoursesFragment.this.postTask(() -> refreshHeaderAndCards());
        }

        @Override
        public void onAccountStateChanged() {
        }
    };
    /**
     * Clicks are throttled, and they only open login while signed out; once logged in, tapping the
     * avatar or name does nothing.
     */
    private View.OnClickListener loginClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            if (!RecommendCoursesFragment.this.getAccountService().hasLogin()) {
                Navigator.openLogin();
            }
        }
    };
    private ChannelPresenter.ChannelView channelLoadListener = new ChannelPresenter.ChannelView() {
        @Override
        public void showError(String errorMsg) {
            // An error is handled exactly like an empty result, and the message is dropped.
            showEmpty();
        }

        @Override
        public void showEmpty() {
            // Both loading states are completed, so the spinner stops whether a refresh or a
            // load-more started it.
            RecommendCoursesFragment.this.recyclerView.loadMoreComplete();
            RecommendCoursesFragment.this.recyclerView.refreshComplete();
            // The exception is created only to switch the page into its error state; nothing
            // throws it.
            RecommendCoursesFragment.this.showErrorFor(new Exception("card load failure."));
        }

        @Override
        public void showTop(ChannelTop topData, List<View> views) {
            RecommendCoursesFragment.this.showContent();
            RecommendCoursesFragment.this.recyclerView.refreshComplete();
            RecommendCoursesFragment.this.recyclerView.loadMoreComplete();
            // Paging is switched off here, which matches the empty onLoadMore below.
            RecommendCoursesFragment.this.recyclerView.setNoMore(true);
            // Old headers are removed first, so each refresh replaces the header views instead of
            // stacking new ones under the old.
            RecommendCoursesFragment.this.recyclerView.removeAllHeaderViews();
            for (View view : views) {
                RecommendCoursesFragment.this.recyclerView.addHeaderView(view);
            }
            RecommendCoursesFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void showCards(List<DynamicItem> cards) {
            // Cards whose sort shares its top four bits with UNSUPPORTED_TYPE's view type are
            // dropped before the new list is added. setCards only appends, so this is what keeps a
            // reload from leaving older cards of that group in place.
            RecommendCoursesFragment.this.removeCardsByType(HasViewType.UNSUPPORTED_TYPE.getViewType());
            RecommendCoursesFragment.this.setCards(cards);
        }
    };
    /**
     * Created by the first addSubscription and reset to null by cancelSubscriptions, so it can be
     * rebuilt afterwards.
     */
    private CompositeSubscription subscriptions;

    public RecommendCoursesFragment() {
    }

    /**
     * Returns the cached prefix when it is non-empty. Otherwise it reads the argument, or returns
     * "" when there are no arguments or the key is absent. That fallback is not cached, so later
     * calls check the arguments again. A key stored with a null value returns null.
     */
    private String getChannelPrefix() {
        if (!TextUtils.isEmpty(this.mChannelPrefix)) {
            return this.mChannelPrefix;
        }
        if (getArguments() == null || !getArguments().containsKey("arg.channelPrefix")) {
            return "";
        }
        this.mChannelPrefix = getArguments().getString("arg.channelPrefix");
        return this.mChannelPrefix;
    }

    /**
     * The prefix is stored under "arg.channelPrefix" and only read later, on demand, by
     * getChannelPrefix.
     */
    public static RecommendCoursesFragment newInstance(String channelPrefix) {
        RecommendCoursesFragment fragment = new RecommendCoursesFragment();
        Bundle arg = new Bundle();
        arg.putString("arg.channelPrefix", channelPrefix);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    /**
     * Gives 1 for a course key, 2 for an ort key and -1 otherwise. The course check runs first, so
     * a prefix matching both kinds yields 1.
     */
    private static int getChannelTypeCode(String prefix) {
        if (ChannelLoader.isCourseKey(prefix)) {
            return 1;
        }
        if (ChannelLoader.isOrtKey(prefix)) {
            return 2;
        }
        return -1;
    }

    /**
     * This needs onViewCreated to have built the adapter and loader, and needs mCurChannel to be
     * set. The view listener is set before both loads so their results reach channelLoadListener.
     * The channel tag is the channel name with the prefix stripped.
     */
    private void loadChannelContent() {
        this.recyclerAdapter.setTraceTag(this.mCurChannel.getName());
        this.contentLoader.setChannelTag(ChannelLoader.stripChannelPrefix(this.mCurChannel, getChannelPrefix()));
        this.contentLoader.setView(this.channelLoadListener);
        this.contentLoader.loadChannelTop(this.mCurChannel.getId(), HasViewType.UNSUPPORTED_TYPE);
        this.contentLoader.loadCards(this.mCurChannel.getId(), HasViewType.UNSUPPORTED_TYPE);
    }

    /**
     * Does nothing when the layout lacks either the avatar or the name view. Logged in, it shows
     * the selected child's avatar and name in large bold text. Logged out, it shows the default
     * avatar with the default child's name or a login prompt, in medium normal text.
     */
    private void updateAccountHeader() {
        String name;
        ImageView imageView = findChild(R.id.imageAvatar);
        TextView textView = findChild(R.id.tvChildName);
        if (imageView != null && textView != null) {
            imageView.setOnClickListener(this.loginClickListener);
            textView.setOnClickListener(this.loginClickListener);
            if (getAccountService().hasLogin()) {
                imageView.setSelected(true);
                // While logged in, the selected child is read with no null check, so a login must
                // come with a selected child.
                Child child = getAccountService().getSelectedChild();
                // One picked avatar resource serves as the image when the child has no avatar URL,
                // and as the loading placeholder and error image otherwise.
                int id = AvatarPicker.pickAvatar();
                if (TextUtils.isEmpty(child.getAvatar())) {
                    imageView.setImageResource(id);
                } else {
                    GlideImageLoader.GlideBuild build = GlideImageLoader.forContext(imageView.getContext());
                    build.setUrl(child.getAvatar());
                    build.placeholder(id);
                    build.error(id);
                    build.into(imageView);
                }
                textView.setText(child.getName());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_large));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Returning here keeps the logged-out styling below from overriding the logged-in
                // header.
                return;
            }
            imageView.setSelected(false);
            Child defaultChild = getAccountService().getDefaultChild();
            imageView.setImageResource(R.drawable.ic_me_default_avatar);
            if (defaultChild != null) {
                if (defaultChild.getName() != null) {
                    name = defaultChild.getName();
                } else {
                    name = getString(R.string.lbl_login_to_select_stage);
                }
                textView.setText(name);
            } else {
                textView.setText(R.string.lbl_login_to_select_stage);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_medium));
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * An empty selected key makes attachChannels update the subtitle for every known prefix.
     */
    public static void attachChannelsToFragment(Fragment fragment, List<Channel> channels) {
        attachChannels(fragment, channels, "");
    }

    /**
     * With a key, only that channel's subtitle is set, and nothing happens if the channel is
     * missing. Without a key, each prefix whose channel is found sets its own subtitle. Example:
     * onRetry passes its own prefix, so only that tab changes. Only a MainFragment target receives
     * subtitles; any other fragment is left untouched.
     */
    private static void attachChannels(Fragment fragment, List<Channel> channels, String selectedKey) {
        if (!TextUtils.isEmpty(selectedKey)) {
            Channel ch = ChannelLoader.findChannel(channels, selectedKey);
            if (ch == null) {
                return;
            }
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).setTabSubtitle(getChannelTypeCode(selectedKey), ChannelLoader.stripChannelPrefix(ch, selectedKey), ch.getChannelImg());
                return;
            }
            return;
        }
        for (String prefix : ChannelLoader.getPrefixes()) {
            Channel ch2 = ChannelLoader.findChannel(channels, prefix);
            if (ch2 != null && (fragment instanceof MainFragment)) {
                ((MainFragment) fragment).setTabSubtitle(getChannelTypeCode(prefix), ChannelLoader.stripChannelPrefix(ch2, prefix), ch2.getChannelImg());
            }
        }
    }

    private void loadIfPictureBook() {
        // Reloads only when the stripped channel name equals this literal; any other channel keeps
        // its cards after an account or child change.
        if ("绘本".equals(ChannelLoader.stripChannelPrefix(this.mCurChannel, getChannelPrefix()))) {
            loadChannelContent();
        }
    }

    /**
     * Adds the cards and then re-sorts the whole adapter by source sort before redrawing, so new
     * cards end up in sort order with the existing ones.
     */
    public void setCards(List<DynamicItem> cards) {
        this.recyclerAdapter.addItems(cards);
        this.recyclerAdapter.sortBySourceSort();
        this.recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new ChannelLoader on each retry and refreshes the channel list. When the prefix has
     * no matching channel, or the fetch fails, an error is shown and mCurChannel stays as it was.
     * On success the channel is stored, traced by stripped name, loaded, and pushed to the
     * parent's tab subtitle.
     */
    @Override
    protected void onRetry() {
        new ChannelLoader(this, getContext(), new ChannelLoader.ChannelListCallback() {
            @Override
            public void onChannelsLoaded(ArrayList<Channel> list) {
                String channelPrefix = RecommendCoursesFragment.this.getChannelPrefix();
                Channel ch = ChannelLoader.findChannel(list, channelPrefix);
                if (ch == null) {
                    RecommendCoursesFragment.this.showErrorFor(null);
                    return;
                }
                RecommendCoursesFragment.this.mCurChannel = ch;
                TraceReporter.reportTraceEventCode(TraceEvent.PAGE_CHANNEL, Pair.create("title", ChannelLoader.stripChannelPrefix(RecommendCoursesFragment.this.mCurChannel, RecommendCoursesFragment.this.getChannelPrefix())));
                RecommendCoursesFragment.this.loadChannelContent();
                RecommendCoursesFragment.attachChannels(RecommendCoursesFragment.this.getParentFragment(), list, channelPrefix);
            }

            @Override
            public void onChannelsFailed(String channelPrefix, boolean isUnExpired) {
                RecommendCoursesFragment.this.showErrorFor(null);
            }
        }).refreshChannels();
    }

    /**
     * The >> is an arithmetic shift, so the sign bit is kept and each key falls in -8..7. Example:
     * cardSort 0x30000005 gives 3; an item with 0x3000FFFF also gives 3 and is removed, while
     * 0x40000000 gives 4 and stays; 0x80000000 gives -8. Every adapter item must be a DynamicItem,
     * or the cast throws ClassCastException.
     */
    protected boolean removeCardsByType(int cardSort) {
        boolean removed = false;
        Iterator<? super DynamicItem> iterator = this.recyclerAdapter.getItems().iterator();
        while (iterator.hasNext()) {
            // only the top four bits of the sort values are compared
            if ((((DynamicItem) iterator.next()).getSourceSort() >> 28) == (cardSort >> 28)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Unsubscribes only when the composite holds subscriptions. An empty composite is kept, and
     * after a cancel the next addSubscription creates a fresh one.
     */
    public void cancelSubscriptions() {
        if (this.subscriptions != null && this.subscriptions.hasSubscriptions()) {
            this.subscriptions.unsubscribe();
            this.subscriptions = null;
        }
    }

    @Override
    public void addSubscription(Subscription s) {
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }
        this.subscriptions.add(s);
    }

    @Override
    public void onDestroy() {
        // Subscriptions are cancelled before the base teardown, so no pending result arrives at a
        // destroyed fragment.
        cancelSubscriptions();
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_recommend_courses;
    }

    @Override
    public void onDestroyView() {
        // This undoes the listener registrations made in onViewCreated, so refresh and account
        // callbacks stop reaching the torn-down view.
        this.recyclerView.setLoadingListener(null);
        getAccountService().unregisterChildrenListener(this.childrenListener);
        getAccountService().unregisterAccountListener(this.accountListener);
        super.onDestroyView();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // The same channel-title trace is sent on pause and on resume, and both are skipped until
        // a channel is known.
        if (this.mCurChannel != null) {
            TraceReporter.reportTraceEvent(TraceEvent.PAGE_CHANNEL, Pair.create("title", ChannelLoader.stripChannelPrefix(this.mCurChannel, getChannelPrefix())));
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (this.mCurChannel != null) {
            TraceReporter.reportTraceEvent(TraceEvent.PAGE_CHANNEL, Pair.create("title", ChannelLoader.stripChannelPrefix(this.mCurChannel, getChannelPrefix())));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = findChild(R.id.recyclerView);
        this.recyclerView.setRefreshHeader(new LoginArrowRefreshHeader(getContext()));
        ResourceWrapper.applyAdjustedMetrics(getContext().getResources().getDisplayMetrics());
        ContentService cs = TingApplication.getInstance().getServiceManager().getContentService();
        // Both loaders are held through the ChannelPresenter type, so everything below works the
        // same in either orientation.
        if (isLandscape()) {
            this.contentLoader = new CardListLoader(getContext(), null, cs, this);
        } else {
            this.contentLoader = new ChannelPresenter(getContext(), cs, this);
        }
        // Parameters are set before the adapter is taken from the loader.
        this.contentLoader.setParams(ProjectDictConfig.getInstance().getNavMap());
        // The adapter comes from the loader, so setCards and removeCardsByType edit the same item
        // list the loader was built with.
        this.recyclerAdapter = this.contentLoader.getDataFactory();
        this.recyclerView.setRefreshHeader(new LoginArrowRefreshHeader(getContext()));
        this.recyclerView.setLayoutManager(new FaultLinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.recyclerAdapter);
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull before any channel is known just stops the spinner.
                if (RecommendCoursesFragment.this.mCurChannel == null) {
                    RecommendCoursesFragment.this.recyclerView.refreshComplete();
                    return;
                }
                // The header reload receives a 2000 delay argument, while the cards reload at
                // once.
                RecommendCoursesFragment.this.contentLoader.loadChannelTopDelayed(RecommendCoursesFragment.this.mCurChannel.getId(), HasViewType.UNSUPPORTED_TYPE, 2000);
                RecommendCoursesFragment.this.contentLoader.loadCards(RecommendCoursesFragment.this.mCurChannel.getId(), HasViewType.UNSUPPORTED_TYPE);
            }

            @Override
            public void onLoadMore() {
            }
        });
        this.recyclerAdapter.setChildClickListener(new ItemBinder.ChildClickListener() {
            @Override
            public void onChildClick(View childView, int position) {
                // The current channel's id and name are copied onto the shared listener on every
                // click, so a click before onRetry finds a channel dereferences a null
                // mCurChannel.
                RecommendCoursesFragment.this.itemClickListener.setChannelId(RecommendCoursesFragment.this.mCurChannel.getId());
                RecommendCoursesFragment.this.itemClickListener.setChannelName(RecommendCoursesFragment.this.mCurChannel.getName());
                RecommendCoursesFragment.this.itemClickListener.onClick(childView);
            }
        });
        // Registered once per view and removed in onDestroyView. updateAccountHeader then draws
        // the header for the current login state straight away.
        getAccountService().registerChildrenListener(this.childrenListener);
        getAccountService().registerAccountListener(this.accountListener);
        updateAccountHeader();
    }

    @Override
    public void scroll2Top() {
        // The guard covers calls made before the view is created, when recyclerView is still null.
        if (this.recyclerView != null) {
            this.recyclerView.scrollToTop();
        }
    }
}
