/*
 * Builds the home recommendation page for the current child's age group. Age groups and channels
 * are loaded in parallel and joined by a CompletionGate, with both lists kept for later calls. The
 * age group selects one channel. That channel's top header views and cards are loaded through the
 * ChannelPresenter built in onViewCreated (or a CardListLoader in landscape). When the dictionary
 * flag dict_app_home_recommend_information is 1, a paged album feed is appended after the cards.
 * Child and account listeners post a full or partial reload, and a PageStrategy chosen from the
 * layout drives the header widgets. The required order is onViewCreated (adapter, loader,
 * strategy), then onRetry, loadChannels, setAgeGroup, loadRecommend, then cardListener.showCards
 * and loadAlbums.
 */
package com.ximalaya.ting.kid.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.adapter.DynamicPageAdapter;
import com.jaltalor.platform.dynamicpage.model.card.CardItem;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.HasViewType;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.item.AlbumItem;
import com.jaltalor.platform.http.bean.Dict;
import com.jaltalor.platform.http.bean.dynamicpage.Channel;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.jaltalor.platform.utils.checker.StateChecker;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.google.android.material.appbar.AppBarLayout;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.baseutils.CompletionGate;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.album.QueryAlbumsByContentIdBean;
import com.ximalaya.ting.kid.domain.model.common.Id;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragment.childinfo.ChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.ChildManagerFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.land.cards.CardListLoader;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.IScrollUp;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.service.startup.DictConfigTask;
import com.ximalaya.ting.kid.service.notify.NotifyService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.util.AgeCalculator;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.util.StorageUtils;
import com.ximalaya.ting.kid.vipactivity.VipActivityManager;
import com.ximalaya.ting.kid.vipactivity.VipReceiveDialogActivity;
import com.ximalaya.ting.kid.viewmodel.album.ContentAlbumsViewModel;
import com.ximalaya.ting.kid.widget.FloatPageAdLayout;
import com.ximalaya.ting.kid.widget.HomeHeadBgView;
import com.ximalaya.ting.kid.widget.HomeStoryRefreshHeader;
import com.ximalaya.ting.kid.widget.LoginArrowRefreshHeader;
import com.ximalaya.ting.kid.widget.TextSwitchView;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;
import com.ximalaya.ting.kid.widget.dialog.guide.NewUserConfigHolder;
import com.ximalaya.ting.kid.widget.dialog.guide.NewUserGuideDialog;
import com.ximalaya.ting.kid.widget.popup.StagePickerPopupWindow;
import com.ximalaya.ting.kid.xrecyclerview.BaseRefreshHeader;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import app.presenter.channel.ChannelLoader;
import app.presenter.channel.ChannelPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ChannelLoader.Condition so that ChannelClickListener can ask isSatisfied() and tag
 * card-click traces as coming from a new or an old user.
 */
public class RecommendBFragment extends BaseAnalyticsFragment
        implements IScrollUp, BaseDialogFragmentCallback, SubscriptionEnable, ChannelLoader.Condition {
    /**
     * Assigned in onViewCreated and used by most methods afterwards. setFootLoadingText is the
     * only method here that tolerates it still being null.
     */
    private XRecyclerView recyclerView;
    /**
     * Obtained from cardLoader.getDataFactory(), so the loader and the list share one adapter.
     * removeItemsByType and setCardItems edit its item list directly.
     */
    private DynamicPageAdapter adapter;


    /**
     * Posted by setAgeGroup after every age-group switch. It only calls showErrorState, the same
     * step onRetry posts before it loads.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorState();
        }
    };

    /**
     * Chosen by orientation in onViewCreated. While it is null, loadRecommend only shows content
     * or a network error and loads nothing.
     */
    private ChannelPresenter cardLoader;
    private AlertDialog2 noSpaceDialog;

    /**
     * Kept in a field so that onDestroyView unregisters the same instance that onViewCreated
     * registered. The callback is deferred through postTask instead of running inline.
     */
    private ChildrenListener childrenListener = this::postChildChange;

    /**
     * A child switch needs a full reload, because the age group and therefore the channel may
     * change. The header strategy is then told to redraw the avatar and the age text.
     */
    private void onChildChanged() {
        onRetry();
        pageStrategy.onChildChange();
    }

    private void postChildChange() {
        postTask(this::onChildChanged);
    }

    /**
     * The callbacks react at three levels. An account change reloads everything like a child
     * switch. An account-state change only refreshes the header. A login change forwards the new
     * flag to the strategy. Each callback is deferred through postTask.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            postTask(this::retryOnAccountChange);
        }

        private void retryOnAccountChange() {
            onRetry();
            pageStrategy.onChildChange();
        }

        @Override
        public void onAccountStateChanged() {
            postTask(this::notifyChildChanged);
        }

        private void notifyChildChanged() {
            pageStrategy.onChildChange();
        }

        @Override
        public void onLoginChanged(boolean loggedIn) {
            postTask(() -> notifyLoginState(loggedIn));
        }

        private void notifyLoginState(boolean loggedIn) {
            pageStrategy.onLoginChanged(loggedIn);
        }

    };
    /**
     * Created lazily by showNewUserGuide and reused for later shows.
     */
    private NewUserGuideDialog newUserGuideDialog;

    /**
     * Runs when the dictionary LiveData emits, and is observed only if the dictionary was not yet
     * loaded at view creation. It refreshes the header strategy, the last-playing item, the
     * parent's data, the pop-up messages and the notify service with updateConfig=true. Then it
     * re-reads homeInfoFlag, because the value read in onViewCreated may be stale.
     */
    private void onDictDataChanged(SharedPreferencesUtil dictStore, List<Dict> list) {
        JaltalorLog.verbose(logTag, "ProjectDictTask observe.");
        pageStrategy.onDictDataChange(list);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).loadLastPlaying();
        }
        if (getParentFragment() instanceof MainFragment) {
            ((MainFragment) getParentFragment()).initData();
        }
        TipsWindowManager.getInstance().loadPopMsgs((BaseActivity) getActivity());

        Bundle bundle = new Bundle();
        bundle.putBoolean("updateConfig", true);
        NotifyService.startNotifyService(getActivity(), false, bundle);
        homeInfoFlag = DensityUtils.parseInt(dictStore.getString("dict_app_home_recommend_information"));

        // A flag of 1 re-enables the load-more footer so that scrolling to the end reaches
        // onLoadMore and loadAlbums. Any other value shows the no-more state.
        if (homeInfoFlag == 1){
            recyclerView.setNoMore(false);
        }else {
            recyclerView.setNoMore(true);
        }
        if (homeInfoFlag == 1){
            // Starts the album feed here only if no card load has already created the view model
            // through loadAlbums.
            if (albumViewModel == null){
                loadAlbums();
            }
        }
    }

    private ContentAlbumsViewModel albumViewModel;
    /**
     * Always set to 20 by loadAlbums before each query.
     */
    private int pageSize;

    /**
     * Label of the current age stage, set by loadAlbums and shown as the CardItem header above the
     * album block.
     */
    private String ageText;
    /**
     * Defaults to 2, the same fallback stage that getAgeStage returns. A first loadAlbums for a
     * child in stage 0 or 1 therefore counts as an age change and starts at page 1.
     */
    int ageStage = 2;
    /**
     * Recomputed on every loadAlbums call by comparing the child's current stage with the stored
     * ageStage.
     */
    boolean ageChanged = false;
    /**
     * Set by pull-to-refresh only when albums have already been delivered. onAlbumsLoaded reads it
     * to rebuild the album block and always clears it.
     */
    boolean refreshing = false;

    /**
     * Observer of the album LiveData. cacheList is the one list captured when the view model is
     * created and is reused on every emission. On the first page, cacheList already holds the age
     * CardItem and gains the AlbumItem; both are tagged, added and sorted, then the list is
     * cleared. After an age change or a refresh, the old album block is removed and a new CardItem
     * plus AlbumItem are added. Otherwise the new page is only handed to
     * recommendationView.setData.
     */
    private void onAlbumsLoaded(List<DynamicItem> cacheList, QueryAlbumsByContentIdBean albums){
        if (albums != null) {
            // The exposure trace fires only while the recommendation view is on screen. It carries
            // the current page number as title and the contentId.
            if (adapter.recommendationView.isShown()){
                TraceReporter.reportWithItem(TraceEventId.INFORMATION_RECOMMENDATION_SHOW, null, new Pair<String, String>("title", String.valueOf(albumViewModel.getPageNum())),
                        new Pair<String, String>("id", String.valueOf(contentId)));
            }
            if (firstPage) {
                cacheList.add(new AlbumItem(albums));
                // Tags the new items with the same value that removeItemsByType(0x50000001) later
                // matches by its top four bits (0x50000001 >> 28 = 5). This lets an age change or
                // a refresh drop exactly this block before re-adding it.
                DynamicPageAdapter.assignSourceSort(cacheList, 0x50000001);
                setCardItems(cacheList);
                cacheList.clear();
                firstPage = false;
            } else if (ageChanged){
                removeItemsByType(0x50000001);
                cacheList.add(new CardItem(ageText));
                cacheList.add(new AlbumItem(albums));
                DynamicPageAdapter.assignSourceSort(cacheList, 0x50000001);
                setCardItems(cacheList);
                cacheList.clear();
            } else if (refreshing) {
                removeItemsByType(0x50000001);
                cacheList.add(new CardItem(ageText));
                cacheList.add(new AlbumItem(albums));
                DynamicPageAdapter.assignSourceSort(cacheList, 0x50000001);
                setCardItems(cacheList);
                cacheList.clear();
                refreshing = false;
            } else {
                adapter.recommendationView.setData(albums.getAlbums());
            }
            // A delivered page ends the refresh and re-enables load-more so that the next page can
            // be requested.
            recyclerView.refreshComplete();
            recyclerView.setLoadingMoreEnabled(true);
            recyclerView.setNoMore(false);

        } else {
            // A null result ends loading: load-more is disabled and the no-more footer text is
            // shown.
            recyclerView.refreshComplete();
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.setNoMore(true);
            setFootLoadingText();
        }
        refreshing = false;
    }


    /**
     * Stays -1 until loadAlbums picks one of the three ids below from the age stage: stage 0 uses
     * contentIdAge05, stage 1 uses contentIdAge68, and stage 2 uses contentIdAge912.
     */
    private Long contentId = -1L;
    private Long contentIdAge05 = 50002L;
    private Long contentIdAge68 = 50003L;
    private Long contentIdAge912 = 50004L;

    /**
     * Set to true whenever the view model is created. The first onAlbumsLoaded call consumes it to
     * insert the album block for the first time.
     */
    private boolean firstPage = true;

    private AgeGroup ageGroup;

    /**
     * Ignores null. A group with an empty name is rebuilt with the name found in ageGroups by id.
     * The channel is re-picked from the age stage, the picker is synced, and the group is stored
     * under "stage", where getCurrentAgeGroup and getDefaultRootPage read it back.
     */
    private void setAgeGroup(AgeGroup group) {
        if (group == null) return;
        if (TextUtils.isEmpty(group.name)) {
            group = new AgeGroup(group.id, group.newId, getAgeGroupName(group.id));
        }
        this.ageGroup = group;
        this.channel = findChannelForGroup(channels, group);
        if (stagePicker != null) {
            stagePicker.setSelectedAgeGroup(ageGroup);
        }
        getTingApplication().getDataStore().putObject("stage", this.ageGroup);
        postTask(refreshRunnable);
    }

    /**
     * Prevents overlapping channel requests. Both callback paths reset it; the cached path never
     * sets it.
     */
    private boolean loadingChannels = false;
    private Channel channel;

    /**
     * Indexed by the stage that getAgeStage returns, so entries 0 to 2 belong to the three age
     * stages.
     */
    private ArrayList<Channel> channels;

    /**
     * If ageGroups and channels are both non-empty, the stored lists are reused synchronously.
     * Otherwise two requests run in parallel: cached age groups into slot1 and the channel list
     * into slot2. The gate action treats a slot left without a value as failure and calls
     * doOnError with ResponseException. Every callback path calls markDone on its own slot,
     * whether the result was empty, present or an error.
     */
    private void loadChannels() {
        if (loadingChannels) return;

        ChannelCallback channelCallback = new ChannelCallback() {
            // Hands the loaded channel list to the parent fragment through
            // RecommendCoursesFragment; doOnSuccess posts this step with postTask.
            private void attachChannels(ArrayList<Channel> channels) {
                RecommendCoursesFragment.attachChannelsToFragment(getParentFragment(), channels);
            }

            @Override
            public void doOnSuccess(List<AgeGroup> ageGroups, ArrayList<Channel> channels) {
                loadingChannels = false;
                RecommendBFragment.this.ageGroups = ageGroups;
                RecommendBFragment.this.channels = channels;
                postTask(() -> attachChannels(channels));
                AgeGroup group = RecommendBFragment.this.getCurrentAgeGroup();

                // Without a selected child or a stored stage there is no channel to load, so an
                // error image is shown with a prompt to log in and set the age.
                if (group == null) {
                    showMessage(R.drawable.img_common_error, "还未设置年龄哟，登录下试试吧~");
                } else {
                    // setAgeGroup must run before loadRecommend, because it sets the channel that
                    // loadRecommend requires.
                    setAgeGroup(group);
                    loadRecommend();
                    pageStrategy.onStageChange(group);
                }
            }

            @Override
            public void doOnError(Throwable throwable) {
                loadingChannels = false;
                showErrorFor(throwable);
            }
        };
        // The cached path skips both network requests and the newUser update, so newUser keeps the
        // value from the last real load.
        if (!CollectionUtils.isEmpty(ageGroups) && !CollectionUtils.isEmpty(channels)) {
            channelCallback.doOnSuccess(ageGroups, channels);
            return;
        }
        loadingChannels = true;
        CompletionGate.IndexedSlot<List<AgeGroup>> slot1 = new CompletionGate.IndexedSlot<>(1);
        CompletionGate.IndexedSlot<ArrayList<Channel>> slot2 = new CompletionGate.IndexedSlot<>(2);
        CompletionGate gate = new CompletionGate(() -> {
            if (slot1.getValue() == null || slot2.getValue() == null) {
                channelCallback.doOnError(new ResponseException());
            } else {
                channelCallback.doOnSuccess(slot1.getValue(), slot2.getValue());
            }
        }, slot1, slot2);

        TingService.CallbackAdapter<List<AgeGroup>> callback = new TingService.CallbackAdapter<List<AgeGroup>>() {
            @Override
            public void onSuccess(List<AgeGroup> ageGroups) {
                // An empty or null list leaves slot1 without a value, so the gate action reports
                // an error instead of passing an empty list on.
                if (ageGroups == null || ageGroups.size() == 0) {
                    gate.markDone(slot1);
                } else {
                    slot1.setValue(ageGroups);
                    gate.markDone(slot1);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                gate.markDone(slot1);
            }
        };
        getContentService().getAgeGroupsCache(callback);
        ChannelLoader loader = new ChannelLoader(this, getContext(), new ChannelLoader.ChannelListCallback() {
            @Override
            public void onChannelsLoaded(ArrayList<Channel> channels) {
                // The same rule applies to slot2: only a non-empty channel list is stored.
                if (channels != null && channels.size() > 0) {
                    slot2.setValue(channels);
                }
                gate.markDone(slot2);
            }

            @Override
            public void onChannelsFailed(String s, boolean b) {
                gate.markDone(slot2);
            }
        });
        loader.refreshChannels();
        // Read right after refreshChannels is started. isSatisfied returns this value to
        // ChannelClickListener.
        this.newUser = loader.isNewUser();
    }

    private List<AgeGroup> ageGroups;

    private boolean newUser;

    /**
     * Lets ChannelClickListener tag clicks with extVal2 as newUser or oldUser.
     */
    @Override
    public boolean isSatisfied() {
        return newUser;
    }

    /**
     * Prefers the selected child's group. Without a selected child it falls back to the group
     * stored under "stage", and returns null when neither exists.
     */
    private AgeGroup getCurrentAgeGroup() {
        Child child = getAccountService().getSelectedChild();
        AgeGroup ageGroup = null;
        if (child != null) {
            ageGroup = child.getAgeGroup();
        } else {
            ageGroup = (AgeGroup) getTingApplication().getDataStore().getObject("stage");
        }
        return ageGroup;
    }

    /**
     * Needs channel and ageGroup, which setAgeGroup sets; without them it only logs. It asks
     * cardLoader for the channel top and the cards. The results arrive asynchronously in
     * cardListener as showTop and showCards.
     */
    private void loadRecommend() {
        if (channel == null || ageGroup == null) {
            JaltalorLog.warn(logTag, "loadRecommend() channel empty " + channel + ",   age " + ageGroup);
            return;
        }


        if (cardLoader == null) {
            // Without a loader, an empty list shows the network error, while existing items stay
            // visible.
            if (adapter == null || adapter.getItemCount() == 0) {
                showNetworkError();
            } else {
                showContent();
            }
            return;
        }
        cardLoader.setView(cardListener);
        cardLoader.loadChannelTop(channel.getId(), HasViewType.UNSUPPORTED_TYPE);
        cardLoader.loadCards(channel.getId(), HasViewType.UNSUPPORTED_TYPE);
        // The exposure trace records the age group's display name, the channel id and the current
        // orientation.
        TraceReporter.report(TraceEventId.HOME_CHANNEL_EXPOSURE, ageGroup.getDisplayName(),
                new Pair<>("extValue", channel.getId()),
                new Pair<>("screenOrientation", isLandscape() ? "land":"port"));
    }

    /**
     * Maps the group's newId to a channel index through getAgeStage. For example, newId 5 gives
     * stage 1 and channels.get(1) if the list holds more than one channel. newId 7 gives stage 2,
     * and with only two channels the method falls back to channels.get(0). A null group or a null
     * newId counts as id 0, which gives stage 2.
     */
    private Channel findChannelForGroup(List<Channel> channels, AgeGroup ageGroup) {
        long stageId = 0;
        if (ageGroup != null && ageGroup.newId != null) stageId = ageGroup.newId;
        int stage = getAgeStage(stageId);
        if (stage != -1 && channels != null && stage < channels.size()) {
            return channels.get(stage);
        }
        return channels.get(0);
    }

    /**
     * Buckets stage ids: 1, 2 or 3 give stage 0, 5 gives stage 1, and anything else gives 2. It
     * also returns 2 when the age groups have not been loaded yet.
     */
    private int getAgeStage(long stageId) {
        if (ageGroups == null) {
            return 2;
        }
        if (stageId == 1 || stageId == 2 || stageId == 3) {
            return 0;
        } else if (stageId == 5) {
            return 1;
        }
        return 2;
    }

    /**
     * Linear search of the loaded age groups by id. It returns null when the list is unset or has
     * no match.
     */
    private String getAgeGroupName(long ageGroupId) {
        if (ageGroups == null) return null;
        for (AgeGroup group : ageGroups) {
            if (group.id == ageGroupId) {
                return group.name;
            }
        }
        return null;
    }


    /**
     * Receives the results of the loadRecommend and refresh requests; loadRecommend attaches it to
     * the loader. showError shares showEmpty's path, which stops both the refresh and the
     * load-more indicators before showing the error state.
     */
    private ChannelPresenter.ChannelView cardListener = new ChannelPresenter.ChannelView() {


        @Override
        public void showError(String s) {
            showEmpty();
        }

        @Override
        public void showEmpty() {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            showErrorFor(new Exception("card load failure."));
        }


        @Override
        public void showCards(List<DynamicItem> itemList) {
            // Drops the previous cards first, so a refresh replaces them instead of appending
            // duplicates. Matching uses only the top four bits of the view type. Reloading the
            // album feed right after means every card load also starts or advances the albums.
            removeItemsByType(HasViewType.UNSUPPORTED_TYPE.getViewType());
            setCardItems(itemList);
            loadAlbums();
        }

        // Replaces all header views with the newly built channel-top views. It then notifies the
        // RecyclerView's own adapter so that the header change is drawn.
        @Override
        public void showTop(ChannelTop channelTop, List<View> views) {
            showContent();
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            recyclerView.setNoMore(false);
            recyclerView.removeAllHeaderViews();
            for (View view : views) {
                recyclerView.addHeaderView(view);
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    };
    private StagePickerPopupWindow stagePicker;

    private void addScrollListener() {
        // Detects the bottom of the list as offset plus extent reaching the scroll range. For
        // example, 1500 + 500 against a range of 2000 counts as the bottom. The no-more exposure
        // is reported only when the list is also in the no-more state and its footer is on screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pastScroll = recyclerView.computeVerticalScrollOffset();
                int viewScroll = recyclerView.computeVerticalScrollExtent();
                int footerTop = pastScroll + viewScroll;
                View view = RecommendBFragment.this.recyclerView.getFootView();
                JaltalorLog.debug(logTag, "onScrolled: isNoMore", RecommendBFragment.this.recyclerView.isNoMore(), view.isShown());
                if (footerTop >= recyclerView.computeVerticalScrollRange() && RecommendBFragment.this.recyclerView.isNoMore() && view.isShown()) {
                    JaltalorLog.debug(logTag, "onScrolled: slipPage");
                    TraceReporter.reportWithItem(TraceEventId.HOME_EXPOSURE_NO_MORE, null);
                }

            }
        });
    }

    /**
     * Runs only when homeInfoFlag is 1; otherwise it shows no-more. It maps the child's stage to a
     * contentId and a label, and detects an age change. It creates the view model and its observer
     * on the first call. It then picks page 1 after an age change, or the next page, before
     * querying. Example: with the default ageStage 2, a child whose newId is 5 gives stage 1, so
     * ageChanged is true, contentIdAge68 is used and page 1 is requested.
     */
    private void loadAlbums(){
        if (homeInfoFlag == 1){
            if (getCurrentAgeGroup() == null) {
                recyclerView.setNoMore(true);
                return;
            }
            Long newId = getCurrentAgeGroup().newId;
            int currentAgeStage = getAgeStage(newId == null ? 0L : newId);
            ageChanged = currentAgeStage != ageStage ? true : false;
            if (currentAgeStage == 0){
                ageStage = 0;
                contentId = contentIdAge05;
                ageText = getString(R.string.age_0_5);
            } else if (currentAgeStage == 1){
                ageStage = 1;
                contentId = contentIdAge68;
                ageText = getString(R.string.age_6_8);
            } else {
                ageStage = 2;
                contentId = contentIdAge912;
                ageText = getString(R.string.age_9_12);
            }
            // The view model and its observer are created only once per fragment view.
            // onDictDataChanged checks for null for the same reason: a second observer would make
            // each result be handled twice.
            if (albumViewModel == null){
                // cacheList starts with the age header and is captured by the observer.
                // onAlbumsLoaded appends the first AlbumItem to it.
                firstPage = true;
                List<DynamicItem> cacheList = new ArrayList<DynamicItem>();
                cacheList.add(new CardItem(ageText));
                ContentAlbumsViewModel contentAlbumsViewModel = ViewModelProviders.of(this).get(ContentAlbumsViewModel.class);
                albumViewModel = contentAlbumsViewModel;
                pageSize = 20;
                albumViewModel.getAlbumsLiveData().observe(getViewLifecycleOwner(), albums -> onAlbumsLoaded(cacheList, albums));
            } else {
                pageSize = 20;
                firstPage = false;
                // The refresh indicator is released here, before the album query result arrives;
                // the refreshing flag stays set so onAlbumsLoaded rebuilds the album block.
                if (refreshing) {
                    recyclerView.refreshComplete();
                    recyclerView.setLoadingMoreEnabled(true);
                    recyclerView.setNoMore(false);
                }
            }
            // The page number must be set before the query, because queryAlbumsByContentId only
            // receives the content id and the page size.
            if (ageChanged){
                loadFirstAlbumPage();
            } else {
                loadNextPage();
            }
            albumViewModel.queryAlbumsByContentId(contentId, pageSize);
        } else {
            recyclerView.setNoMore(true);
        }
    }

    /**
     * Restarts paging after an age change, so the new age stage's albums start from their first
     * page.
     */
    private void loadFirstAlbumPage() {
        albumViewModel.setPageNum(1);
    }

    /**
     * Advances the view model's page number by one from its current value.
     */
    private void loadNextPage() {
        int pageNum = albumViewModel.getPageNum() + 1;
        albumViewModel.setPageNum(pageNum);
    }

    /**
     * Sends a click event for the item, tagged with the page returned by getCurPage2.
     */
    private void sendItemTrace(Event.Item item) {
        createClickEvent(item)
                .setCurPage(getCurPage2())
                .send();
    }

    /**
     * Scrolls the list back to the top and lets the header strategy expand its app bar.
     */
    @Override
    public void scroll2Top() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToTop();
        }
        pageStrategy.scroll2Top();
    }

    /**
     * The empty strategy makes listener callbacks that arrive before onViewCreated into no-ops.
     * onViewCreated replaces it according to the layout.
     */
    private PageStrategy pageStrategy = new EmptyPageStrategy();

    @Override
    public Event.Page getCurPage2() {
        return getDefaultRootPage();
    }

    /**
     * The page id is "HomePage-" followed by the stored stage's id. Without a stored stage, the
     * page is sent with no id.
     */
    @Override
    public Event.Page getDefaultRootPage() {
        Id stage = (AgeGroup) getTingApplication().getDataStore().getObject("stage");
        Event.Page page = new Event.Page();
        page.setPage("HomePage_V160");
        if (stage != null) {
            page.setPageId("HomePage-" + stage.id);
        }
        return page;
    }

    /**
     * Forwards visibility so that FullPageStrategy can start or stop the carousel text switcher.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        pageStrategy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View getInsetView() {
        return findChild(R.id.ll_home_title);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_recommend_b;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    /**
     * Shows the guide only to qualifying new users, and only when a guide picture URL is
     * configured. It also needs an attached activity for the fragment manager.
     */
    private void showNewUserGuide() {
        if (shouldShowNewUserGuide() && !TextUtils.isEmpty(NewUserConfigHolder.Companion.getInstance().getPicUrl())) {
            if (newUserGuideDialog == null) {
                newUserGuideDialog = new NewUserGuideDialog();
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                newUserGuideDialog.show(activity.getSupportFragmentManager(), "mNewUserGuideDialog");
            }
        }
    }

    private boolean shouldShowNewUserGuide() {
        boolean hasLogin = getAccountService().hasLogin();
        boolean isCurrentAccountVip = getAccountService().isCurrentAccountVip();

        // Comparing with Boolean.TRUE makes a null flag count as not new.
        boolean isNewUser = NewUserConfigHolder.Companion.getInstance().isNewUser() == Boolean.TRUE;
        if (!isNewUser) {
            return false;
        }
        // A logged-in VIP never sees the guide, and the new-user flag is cleared so the check is
        // not repeated.
        if (hasLogin && isCurrentAccountVip) {
            NewUserConfigHolder.Companion.getInstance().clearNewUserFlag();
            return false;
        }
        return true;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Built once and then reused. It cannot be cancelled, so the user has to press its single
     * button. onDialogClick then closes the activity.
     */
    private void showNoSpaceDialog() {
        if (noSpaceDialog == null) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder();
            builder.setMessage(R.string.tips_no_space_available);
            builder.setLayoutId(R.layout.dlg_single_button);
            builder.setPositiveButton(R.string.no_space_available_confirm);
            builder.setCancelable(false);
            noSpaceDialog = builder.build();
        }
        showDialog2(noSpaceDialog, 1);
    }

    /**
     * Removes every item whose source sort has the same top four bits as viewType, whatever its
     * lower bits are. For example, 0x50000001 and 0x5000ABCD both shift to 5 and both match. It
     * edits the adapter's list directly without notifying the adapter. Callers follow it with
     * setCardItems, which notifies. The return value tells whether anything was removed.
     */
    protected boolean removeItemsByType(int viewType) {
        boolean result = false;
        Iterator<? super DynamicItem> iterator = adapter.getItems().iterator();
        while (iterator.hasNext()) {
            DynamicItem item = (DynamicItem) iterator.next();
            if (item.getSourceSort() >> 28  == viewType >> 28) {
                iterator.remove();
                result = true;
            }
        }
        return result;
    }

    /**
     * Sorting after every addition keeps cards and album blocks in source-sort order, however the
     * items were added.
     */
    public void setCardItems(List<DynamicItem> list) {
        adapter.addItems(list);
        adapter.sortBySourceSort();
        adapter.notifyDataSetChanged();
    }

    /**
     * Created on the first addSubscription call. releaseSubscriptions sets it back to null, so a
     * later addition starts a new composite.
     */
    private CompositeSubscription subscriptions;

    @Override
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    /**
     * Unsubscribes everything added so far and drops the composite, but only when it holds
     * subscriptions; onDestroy calls it before super.
     */
    public void releaseSubscriptions() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * Posts showErrorState first, then either blocks loading with the storage dialog or starts the
     * channel load.
     */
    @Override
    protected void onRetry() {
        postTask(this::showErrorState);
        // Too little free storage left: ask the user to free some before loading
        if (StorageUtils.getDataAvailableSpace() < 1000000L) {
            showNoSpaceDialog();
        } else {
            loadChannels();
        }
    }

    @Override
    public void onDestroy() {
        releaseSubscriptions();
        super.onDestroy();
    }

    /**
     * Unregisters the same listener instances registered in onViewCreated. Clearing albumViewModel
     * makes the next view create a new view model and an observer bound to that view's lifecycle.
     */
    @Override
    public void onDestroyView() {

        recyclerView.setLoadingListener(null);
        if (stagePicker != null) {
            stagePicker.destroy();
        }

        getAccountService().unregisterChildrenListener(childrenListener);
        getAccountService().unregisterAccountListener(accountListener);
        albumViewModel = null;

        super.onDestroyView();
    }

    /**
     * Only the no-space dialog reacts: any button closes the host activity, because the page
     * cannot load without free storage.
     */
    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        if (getActivity() == null) return;
        if (dialog == noSpaceDialog) {
            getActivity().finish();
        }

    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {

    }

    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.HOME_RECOMMEND);
    }

    /**
     * Reports the home trace with vipStatus "member" or "non-member". Any exception from the
     * account lookup is swallowed so that resuming never fails because of it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            boolean isCurrentAccountVip = getServiceProvider().getAccountService().isCurrentAccountVip();
            TraceReporter.reportTraceEventCode(TraceEvent.HOME_RECOMMEND, new Pair<>("vipStatus", isCurrentAccountVip ? "会员" : "非会员"));
        } catch (Exception e) {

        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferencesUtil dictStore = SharedPreferencesUtil.getInstance(getContext());
        // A dictionary value of 1 turns on grey mode for the whole page.
        if (1 == DensityUtils.parseInt(dictStore.getString("dict_app_is_home_grey"))) {
            Paint paint=new Paint();
            //创建一个颜色矩阵
            ColorMatrix cm = new ColorMatrix();
            //设置饱和度 让整个界面变灰的关键
            cm.setSaturation(0.05f);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // A hardware layer with this paint filters everything drawn inside the view, so all
            // child views are drawn almost without colour.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        // Registered here and removed in onDestroyView, so account callbacks only reach a fragment
        // that has a view.
        getAccountService().registerChildrenListener(childrenListener);
        getAccountService().registerAccountListener(accountListener);

        // The layout decides the header behaviour: without a search box the simple strategy is
        // used, with one the full header strategy. This must happen before createRefreshHeader,
        // which checks the strategy type.
        if (findChild(R.id.fl_search) == null) {
            pageStrategy = new SimplePageStrategy();
        } else {
            pageStrategy = new FullPageStrategy();
        }
        pageStrategy.initView(this, view);


        recyclerView = (XRecyclerView)findChild(R.id.recycler_view);
        setFootLoadingText();
        addScrollListener();
        // The flag is read immediately in case the dictionary is already loaded. onDictDataChanged
        // reads it again when it arrives later.
        homeInfoFlag = DensityUtils.parseInt(dictStore.getString("dict_app_home_recommend_information"));
        if (!DictConfigTask.isDictLoaded()) {
            DictConfigTask.getDictLiveData().observe(getViewLifecycleOwner(), list
                    -> onDictDataChanged(dictStore, list));
        }

        ResourceWrapper.applyAdjustedMetrics(getContext().getResources().getDisplayMetrics());

        // Landscape uses CardListLoader with the VIP category id; portrait uses a plain
        // ChannelPresenter. Both share the navigation parameters.
        if (isLandscape()) {
            cardLoader = new CardListLoader(getContext(), ProjectDictConfig.getInstance().getVipCategoryId(), null, this);
        } else {
            cardLoader = new ChannelPresenter(getContext(), null, this);
        }

        cardLoader.setParams(ProjectDictConfig.getInstance().getNavMap());
        adapter = cardLoader.getDataFactory();
        adapter.setTraceTag("首页");

        // createRefreshHeader depends on pageStrategy, which has already been chosen above.
        recyclerView.setRefreshHeader(createRefreshHeader());
        recyclerView.setLayoutManager(new FaultLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Marks a refresh only if albums were already delivered. onAlbumsLoaded then
                // rebuilds the album block instead of adding a page.
                if (albumViewModel != null && albumViewModel.getAlbumsLiveData().getValue() != null){
                    refreshing = true;
                }
                // Before a channel is chosen there is nothing to reload, so the refresh indicator
                // is just released.
                if (channel == null) {
                    recyclerView.refreshComplete();
                    return;
                }
                // The top request is sent with a delay argument of 2000, while the cards are
                // requested immediately. showCards then also reloads the albums.
                cardLoader.loadChannelTopDelayed(channel.getId(), HasViewType.UNSUPPORTED_TYPE, 2000);
                cardLoader.loadCards(channel.getId(), HasViewType.UNSUPPORTED_TYPE);

            }

            @Override
            public void onLoadMore() {
                // Load-more only pages the album feed; cards are not reloaded here.
                loadAlbums();
            }


        });
        // Child clicks inside cards go to the shared channelClickListener, tagged with the current
        // channel's id and name for tracing.
        adapter.setChildClickListener(new ItemBinder.ChildClickListener() {
            @Override
            public void onChildClick(View view, int position) {
                channelClickListener.setChannelId(channel.getId());
                channelClickListener.setChannelName(channel.getName());
                channelClickListener.onClick(view);
            }
        });
        showNewUserGuide();
    }

    /**
     * One throttled listener is shared by all card clicks. Its channel id and name are overwritten
     * before each click.
     */
    private ChannelClickListener channelClickListener = new ChannelClickListener(this);


    /**
     * Placeholder used before onViewCreated picks a real strategy. Every callback does nothing.
     */
    private static class EmptyPageStrategy implements PageStrategy {

        @Override
        public void initView(RecommendBFragment page, View rootView) {

        }

        @Override
        public void onDictDataChange(List<Dict> list) {
        }

        @Override
        public void onChildChange() {

        }

        @Override
        public void onLoginChanged(boolean loggedIn) {

        }

        @Override
        public void onStageChange(AgeGroup group) {

        }

        @Override
        public void scroll2Top() {

        }

        @Override
        public void setUserVisibleHint(boolean visible) {

        }
    }

    /**
     * Opens the target of a clicked card item. The listener is built with arguments 1000 and
     * false. Before dispatching on the item's type, it traces the click with the channel and the
     * new-user flag.
     */
    public static class ChannelClickListener extends ThrottledClickListener {
        private final BaseFragment fragment;
        private String channelId;
        private String channelName;

        public ChannelClickListener(BaseFragment fragment) {
            super(1000, false);
            this.fragment = fragment;
        }

        @Override
        protected void onThrottledClick(View v) {
            // The adapter's binder stores the clicked ItemDetail in the view tag under
            // jaltalor_dynpage_click_item. It is read back here.
            ItemDetail itemDetail = (ItemDetail) v.getTag(R.id.jaltalor_dynpage_click_item);
            boolean vipOnly = false;
            JaltalorLog.debug("ChannelTAG", "adapterClickListener", itemDetail.getLink(), itemDetail.getType(), itemDetail.getTitle());
            traceCardClick(itemDetail, channelName , channelId,
                    fragment instanceof ChannelLoader.Condition ? ((ChannelLoader.Condition)fragment).isSatisfied() : null);
            BaseActivity activity = (BaseActivity) fragment.getContext();
            switch (itemDetail.getType()) {
                // These types open a subject list with the item's title and link.
                case 4:
                case 3586:
                case 3587:
                    if (activity != null) {
                        Navigator.openSubjectList(activity, itemDetail.getTitle(), itemDetail.getLink(), null);
                    }
                    break;
                // Picture-book channels open the subject by title only; other channels open the
                // subject detail with its link.
                case 14:
                    if (activity != null) {
                        if (ChannelLoader.isPictureBook(channelName)) {
                            Navigator.openSubject(activity, itemDetail.getTitle(), null);
                        } else {
                            Navigator.openSubjectDetail(activity, itemDetail.getTitle(), itemDetail.getLink(), null);
                        }
                    }
                    break;
                // The title holds the album id. Data that is a StateChecker reporting available
                // opens the example album; otherwise the default album page opens.
                case 23:
                case 257:
                case 8961:
                case 8962:
                    if (itemDetail.getData() instanceof StateChecker && ((StateChecker) itemDetail.getData()).isAvailable()) {
                        Navigator.openExampleAlbum(fragment, DensityUtils.parseLong(itemDetail.getTitle()));
                    } else {
                        Navigator.openAlbumDefault(fragment, DensityUtils.parseLong(itemDetail.getTitle()));
                    }
                    break;
                // vipOnly, the origin id and the scroll id come from either a chip image or a
                // banner entry. For any other data, the origin id stays empty before it is parsed
                // as a long.
                case 36:
                    String originId = "";
                    String scrollId = "";
                    if (itemDetail.getData() instanceof ChipImageBean) {
                        ChipImageBean chipImage = (ChipImageBean) itemDetail.getData();
                        vipOnly = chipImage.isAvailable();
                        originId = chipImage.getLinkOriginId();
                        scrollId = chipImage.getJumpValue();
                    } else if (itemDetail.getData() instanceof ChannelTop.BannerList) {
                        ChannelTop.BannerList bannerList = (ChannelTop.BannerList) itemDetail.getData();
                        vipOnly = bannerList.isAvailable();
                        originId = bannerList.getLinkOriginId();
                        scrollId = bannerList.getValue();
                    }
                    Navigator.openLimitFreeAlbum(fragment, DensityUtils.parseLong(originId), scrollId, vipOnly);


                    break;
                // vipOnly is still false in this case, so the route code is used only for subject
                // targets or for banner targets with an http link. Every other jump is tagged
                // "homeCard". Both of those conditions require a non-null pageAction before
                // getRouteCode is called.
                case 2817:
                    if (activity != null) {
                        String link = DensityUtils.normalizeUrl(itemDetail.getTitle());
                        PageAction pageAction = itemDetail.getTarget();
                        boolean isBanner = pageAction != null && pageAction.getType() == 1;
                        boolean isSubject = pageAction != null && pageAction.getType() == 14;
                        String source = vipOnly || isSubject ||
                                (isBanner && SchemaController.isHttpUrl(link)) ? pageAction.getRouteCode() : "homeCard";
                        SourceInfo info = new SourceInfo();
                        info.setSource(source);
                        SchemaController.jumpWithHint(activity, link, info);
                    }
                    break;
                case 9:
                    if (activity != null) {
                        Navigator.openWebUrl(activity, itemDetail.getTitle());
                    }
                    break;
                // Opens the play history as a fragment inside the host BaseActivity.
                case 258:
                    if (activity != null) {
                        activity.startFragment(new Intent(activity, PlayHistoryFragment.class));
                    }
                    break;
                default:
                    break;
            }
        }


        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }
    }

    /**
     * Only payload targets can carry the channel id as source id, so only they are traced; any
     * other target is just logged.
     */
    private static void traceCardClick(ItemDetail itemDetail,
                                       String channelName,
                                       String channelId,
                                       Boolean isNewUser) {
        PageAction target = itemDetail.getTarget();
        if (target instanceof PageAction.PageActionPayload) {
            ((PageAction.PageActionPayload) target).setSourceId(channelId);
            traceChannelClick(target, channelName, isNewUser);
        } else {
            JaltalorLog.warn("ChannelFragment", "collectClickEvent", target);
        }
    }

    /**
     * Target type 2 is traced as a navigation click, 1 as a banner and 3 as a card. Each trace
     * carries the label, the extValue, the channel name as origin and, when known, newUser or
     * oldUser. Other types are only logged.
     */
    private static void traceChannelClick(PageAction target, String channelName, Boolean isNewUser) {
        Pair<String, String> newUserPair = null;
        if (null != isNewUser) {
            newUserPair = new Pair<>("extVal2", isNewUser ? "newUser" : "oldUser");
        }
        Pair<String, String> channelNamePair = new Pair<>("origin", channelName);
        switch (target.getType()) {
            case 2:
                TraceReporter.report(TraceEventId.HOME_NAV,
                        target.getLabel(),
                        new Pair<>("extValue", target.getExtValue()),
                        newUserPair,
                        channelNamePair);
                break;
            case 1:
                TraceReporter.report(TraceEventId.HOME_BANNER,
                        target.getLabel(),
                        new Pair<>("extValue", target.getExtValue()),
                        newUserPair,
                        channelNamePair);
                break;
            case 3:
                TraceReporter.report(TraceEventId.HOME_CARD,
                        target.getLabel(),
                        new Pair<>("extValue", target.getExtValue()),
                        newUserPair,
                        channelNamePair);
                break;

            default:
                JaltalorLog.debug("ChannelFragment", "collectClickEvent() default " + target);
                break;
        }
    }

    /**
     * Used when the layout has no search box. Only dictionary changes matter here: they redraw the
     * parent's header background and refresh its floating ad, when those views exist.
     */
    private static class SimplePageStrategy implements PageStrategy {
        private RecommendBFragment fragment;

        @Override
        public void initView(RecommendBFragment page, View rootView) {
            fragment = page;
        }

        @Override
        public void onDictDataChange(List<Dict> list) {
            if (fragment.getParentFragment() instanceof MainFragment) {
                HomeHeadBgView headBgView = (HomeHeadBgView) ((MainFragment)
                        fragment.getParentFragment()).findViewByIdCompat(R.id.homeHeadBgView);
                if (headBgView != null) {
                    headBgView.refreshViews();
                }
               FloatPageAdLayout floatPageAdLayout = (FloatPageAdLayout) ((MainFragment)
                        fragment.getParentFragment()).findViewByIdCompat(R.id.layout_float_page_ad);
                if (floatPageAdLayout != null) {
                    floatPageAdLayout.refreshAd();
                }
            }
        }

        @Override
        public void onChildChange() {

        }

        @Override
        public void onLoginChanged(boolean loggedIn) {

        }

        @Override
        public void onStageChange(AgeGroup group) {

        }

        @Override
        public void scroll2Top() {

        }

        @Override
        public void setUserVisibleHint(boolean visible) {

        }
    }

    /**
     * The story pull header is used only with the simple strategy and when the configured pull
     * action is enabled. In every other case the plain login-arrow header is returned. The welcome
     * image comes from the parent MainFragment and may be null.
     */
    private BaseRefreshHeader createRefreshHeader() {
        ProjectDictConfig.HomePullAction pullAction = ProjectDictConfig.getInstance().getHomePullAction();
        if (!(pageStrategy instanceof SimplePageStrategy) || !pullAction.isEnable()) {
            return new LoginArrowRefreshHeader(getContext());
        }

        ImageView welcomeView = getParentFragment() instanceof MainFragment ?
                ((MainFragment) getParentFragment()).getWelcomeHeader() : null;

        return new HomeStoryRefreshHeader(getContext()) {
            @Override
            protected void onStoryRelease() {
                // The pull action is read again on release, so a configuration change after
                // creation is honoured. The slide-in-down animation is passed as the source type
                // of the deep-link jump.
                ProjectDictConfig.HomePullAction pullAction = ProjectDictConfig.getInstance().getHomePullAction();
                BaseActivity activity = (BaseActivity)getActivity();
                String link = pullAction.deepLink;
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.setType(R.anim.fragment_slide_in_down);
                SchemaController.jumpWithHint(activity, link, sourceInfo);
            }

            @Override
            protected void onPullProgress(float percent) {
                Log.i("ReTAG", "onWelcomeHeaderAlpha() " +  percent);
                if (welcomeView == null) return;

                if (welcomeView.getDrawable() == null) {
                    ProjectDictConfig.HomePullAction pullAction = ProjectDictConfig.getInstance().getHomePullAction();
                    if (!TextUtils.isEmpty(pullAction.topImageUrl)) {
                        GlideImageLoader.GlideBuild build = GlideImageLoader.forView(this);
                        build.setUrl(pullAction.topImageUrl);
                        build.diskCacheStrategy(DiskCacheStrategy.ALL);
                        build.into(welcomeView);
                    } else {
                        welcomeView.setImageResource(R.drawable.img_story_welcome_header);
                    }
                }
                welcomeView.setVisibility(percent > 0 ? View.VISIBLE : View.INVISIBLE);
                welcomeView.setAlpha(percent);
            }

        };
    }

    /**
     * Skipped when either the list or the context is missing, so it is safe to call before the
     * view exists.
     */
    private void setFootLoadingText() {
        Context context = getContext();
        XRecyclerView loadView = recyclerView;
        if (loadView == null || context == null) return;
        loadView.setFooterViewText(context.getString(R.string.listview_loading), context.getString(R.string.no_more_loading));
    }

    /**
     * Drives the full header: search box with carousel, avatar, age text, VIP mark, login tips and
     * new-user activity icon. initView must run first, because every other callback uses the views
     * it looks up.
     */
    private static class FullPageStrategy implements PageStrategy {
        private RecommendBFragment fragment;
        private View.OnClickListener clickListener = this::onActionClick;
        private AppBarLayout appBarLayout;
        private AppBarLayout.BaseOnOffsetChangedListener offsetListener = this::onOffsetChanged;
        private int scrollOffset;
        private TextSwitchView switcher;
        private HomeHeadBgView headBgView;
        private View loginTips;
        private View vipMark;
        private TextView stageText;
        private ImageView avatarView;
        private ImageView activityIcon;

        private Activity getHostActivity() {
            return fragment.getActivity();
        }

        /**
         * Prefers the selected child and falls back to the default child. With no fragment it
         * returns "not filled". With no child it passes an empty birthday to formatAge.
         */
        private String getChildAgeText() {
            if (fragment == null) return "未填";
            Child child;
            if (fragment.getAccountService().getSelectedChild() != null) {
                child = fragment.getAccountService().getSelectedChild();
            } else {
                child = fragment.getAccountService().getDefaultChild();
            }

            String birthday = child == null ? "" : child.getBirthday();
            return AgeCalculator.INSTANCE.formatAge(birthday);
        }

        /**
         * Traces the header-background click with its click tag, then opens the background's
         * configured link tagged "homeCat".
         */
        private void onHomeCatClick(View view) {
            TraceReporter.report(TraceEventId.HOME_CAT_WELCOME, null,
                    new Pair<String, String>("extValue", headBgView.getClickTag()));
            BaseActivity activity = (BaseActivity)getHostActivity();
            String link = headBgView.getClickUrl();
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setSource("homeCat");
            SchemaController.jumpWithHint(activity, link, sourceInfo);
        }

        private void onActionClick(View view) {
            switch (view.getId()) {

                case R.id.fl_search:
                    fragment.sendItemTrace(new Event.Item().setItem("search"));
                    // 点击搜索框
                    TraceReporter.report(TraceEventId.HOME_SEARCH, null);
                    // The current carousel text is passed to the search page as its initial value.
                    Intent intent = new Intent(getHostActivity(), SearchFragment.class);
                    intent.putExtra("arg.search_value", switcher.getText());
                    fragment.startFragment(intent);
                    break;
                case R.id.img_avatar:
                    TraceReporter.report(TraceEventId.HOME_AVATAR, null);
                    // A logged-in user goes to child management; anyone else is sent to login.
                    if (fragment.getAccountService().hasLogin()) {
                        Intent intent2 = new Intent(fragment.activity, ChildManagerFragment.class);
                        fragment.startFragment(intent2);
                    } else {
                        Navigator.openLogin();
                    }
                    break;
                case R.id.txt_stage:
                    if (!fragment.getAccountService().hasLogin()) {
                        Navigator.openLogin();
                    } else {
                        // Opens the selected child's info page, or shows a toast saying the
                        // child's information does not exist.
                        Child child = fragment.getAccountService().getSelectedChild();
                        if (child != null) {
                            Intent intent1 = new Intent(fragment.activity, ChildInfoFragment.class);
                            intent1.putExtra("arg.child_id", child.getId());
                            fragment.startFragment(intent1);
                        } else {
                            fragment.showToast2("孩子信息不存在");
                        }
                    }
                    break;
                case R.id.iv_new_user_install_activity:
                {
                    Context context = fragment.getContext();
                    if (context != null) {
                        // The activity icon opens the VIP-receive dialog activity directly.
                        context.startActivity(new Intent(context, VipReceiveDialogActivity.class));
                    }
                }
                    break;
                default:
                    break;
            }
        }

        /**
         * scroll2Top reads the stored offset to decide whether the app bar needs expanding.
         */
        private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            scrollOffset = verticalOffset;
        }

        /**
         * The carousel result is applied through postTask, then the switcher starts cycling the
         * new texts.
         */
        private TingService.Callback<List<String>> carouselCallback =
                new TingService.CallbackAdapter<List<String>>() {
            private void applyCarousel(List<String> list) {
                switcher.setResources(list);
                switcher.startSwitching();
            }

            @Override
            protected void handleSuccess(List<String> list) {
                fragment.postTask(() -> applyCarousel(list));
            }
        };

        /**
         * Requests carousel texts for the selected child; it runs on every stage change reported
         * by loadChannels.
         */
        private void loadCarousel() {
            fragment.getAccountService().getUserDataService(
                    fragment.getAccountService().getSelectedChild())
                    .searchCarousel(carouselCallback);
        }

        /**
         * The age text is selected only when logged in, and the VIP mark follows VIP status. A
         * logged-in user's avatar falls back to a picked default when missing or failing to load.
         * A logged-out user sees the default avatar and the login tips.
         */
        private void refreshHeader() {
            stageText.setText(getChildAgeText());
            stageText.setSelected(fragment.getAccountService().hasLogin());
            vipMark.setSelected(fragment.getAccountService().isCurrentAccountVip());
            if (fragment.getAccountService().hasLogin()) {
                loginTips.setVisibility(View.INVISIBLE);
                Child child = fragment.getAccountService().getSelectedChild();
                int defResId = AvatarPicker.pickAvatar();
                if (child == null || TextUtils.isEmpty(child.getAvatar())) {
                    avatarView.setImageResource(defResId);
                } else {
                    GlideImageLoader.GlideBuild build = GlideImageLoader.forFragment(fragment);
                    build.setUrl(child.getAvatar());
                    build.placeholder(defResId);
                    build.error(defResId);
                    build.into(avatarView);
                }
            } else {
                avatarView.setImageResource(R.drawable.ic_me_default_avatar);
                loginTips.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void initView(RecommendBFragment page, View rootView) {
            fragment = page;
            View searchView = rootView.findViewById(R.id.fl_search);
            appBarLayout = rootView.findViewById(R.id.app_bar_layout);
            switcher = rootView.findViewById(R.id.tv_switcher);
            headBgView = rootView.findViewById(R.id.homeHeadBgView);
            loginTips = rootView.findViewById(R.id.iv_login_tips);
            vipMark = rootView.findViewById(R.id.iv_vip_mark);
            stageText = rootView.findViewById(R.id.txt_stage);
            activityIcon = rootView.findViewById(R.id.iv_new_user_install_activity);
            avatarView = rootView.findViewById(R.id.img_avatar);

            // All view fields are assigned before the listeners and the first refreshHeader or
            // onLoginChanged calls that use them.
            appBarLayout.addOnOffsetChangedListener(offsetListener);
            searchView.setOnClickListener(clickListener);
            stageText.setOnClickListener(new GuardedClickListener(clickListener));
            avatarView.setOnClickListener(new GuardedClickListener(clickListener));
            activityIcon.setOnClickListener(new GuardedClickListener(clickListener));
            rootView.findViewById(R.id.ll_home_title)
                    .setOnClickListener(new GuardedClickListener(clickListener));
            headBgView.setOnClickListener(this::onHomeCatClick);

            // Each switcher tick also updates the header background's welcome text.
            switcher.setTimerListener(headBgView::updateWelcomeText);

            refreshHeader();
            onLoginChanged(fragment.getAccountService().hasLogin());
        }

        @Override
        public void onDictDataChange(List<Dict> list) {
            headBgView.refreshViews();
            if (fragment.getParentFragment() instanceof MainFragment) {
                FloatPageAdLayout floatPageAdLayout = (FloatPageAdLayout) ((MainFragment)
                        fragment.getParentFragment()).findViewByIdCompat(R.id.layout_float_page_ad);
                if (floatPageAdLayout != null) {
                    floatPageAdLayout.refreshAd();
                }
            }
        }

        @Override
        public void onChildChange() {
            refreshHeader();
        }

        @Override
        public void onLoginChanged(boolean loggedIn) {
            if (headBgView != null) {
                fragment.postTask(headBgView::updateWelcomeText);
            }

            if (activityIcon != null) {
                VipActivityManager instance = VipActivityManager.INSTANCE;
                // The icon shows only while the install activity is running and its VIP reward has
                // not been received.
                activityIcon.setVisibility(instance.isInstallActivity() && (!instance.isVipReceived()) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onStageChange(AgeGroup group) {
            loadCarousel();
        }

        @Override
        public void scroll2Top() {
            // Expands only when the app bar has been collapsed, that is when the offset is not 0.
            if (appBarLayout != null && scrollOffset != 0) {
                appBarLayout.setExpanded(true);
            }
        }

        @Override
        public void setUserVisibleHint(boolean visible) {
            // Cycling stops while the page is hidden and resumes when it becomes visible again.
            if (switcher == null) return;
            if (visible) {
                switcher.startSwitching();
            } else {
                switcher.stopSwitching();
            }
        }
    }

    /**
     * Extends IScrollUp so that every strategy also takes part in scroll2Top.
     */
    private interface PageStrategy extends IScrollUp {
        void initView(RecommendBFragment page, View rootView);
        void onDictDataChange(List<Dict> list);
        void onChildChange();
        void onLoginChanged(boolean loggedIn);
        void onStageChange(AgeGroup group);
        void setUserVisibleHint(boolean isVisibleToUser);
    }

    /**
     * Result of loadChannels, called with both lists on success or with the first error. The
     * cached path calls doOnSuccess synchronously.
     */
    public interface ChannelCallback {
        void doOnSuccess(List<AgeGroup> ageGroups, ArrayList<Channel> channels);
        void doOnError(Throwable throwable);
    }

    /**
     * Only the value 1 enables the album feed; the default 0 keeps it off until the dictionary
     * says otherwise.
     */
    private int homeInfoFlag = 0;
    /**
     * Returns 1 for the full header, 2 for the simple one, and 0 before onViewCreated has chosen a
     * strategy.
     */
    public int getStrategyType() {
        if (pageStrategy instanceof FullPageStrategy) {
            return 1;
        }
        if (pageStrategy instanceof SimplePageStrategy) {
            return 2;
        }
        return 0;
    }

}
