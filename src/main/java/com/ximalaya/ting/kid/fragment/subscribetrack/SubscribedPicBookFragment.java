/*
 * Lists the selected child's subscribed picture books in a compact pull-to-refresh list, reloading
 * only when a collection change with resource type 1 is reported. onViewCreated runs initViews,
 * which sets up the list, the compact adapter and the collection-state listener on the child's
 * user-data service, and then bindListeners for the action button and refresh and load-more.
 * loadData creates the pager view model and its observer on first use, then requests data; the
 * observer fills the adapter and updates loading and no-more state, while errors go to
 * showErrorFor. onDestroyView removes the listener registered in initViews.
 */
package com.ximalaya.ting.kid.fragment.subscribetrack;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.SubscriptionAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.search.viewmodel.SubscriptionPagerViewModel;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SubscribedPicBookFragment extends BaseAnalyticsFragment implements CollectionStateListener {
    private XRecyclerView recyclerView;
    private SubscriptionAdapter adapter;
    private SubscriptionPagerViewModel viewModel;
    private View emptyView;
    private UserDataService userDataService;
    private List<Subscription> subscriptions;

    /**
     * Clicks route to openAlbum, which logs the item with its album id and then opens that album.
     */
    private OnItemClickListener<Subscription> itemClickListener = subscription -> openAlbum(subscription);

    private void openAlbum(Subscription subscription) {
        sendClickEvent(new Event.Item().setItemId(subscription.albumId).setItem("album").setModule("album"));
        Navigator.openAlbumDefault(this, subscription.albumId);
    }

    /**
     * The column count here (2 in landscape) agrees with the span passed to GridSpacingDecoration2
     * in createItemDecoration.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()){
            return new GridLayoutManager(activity, 2);
        }else {
            return new LinearLayoutManager(activity);
        }
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        if (isLandscape()){
            return new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        }else {
            return new ListBottomSpaceDivider(getContext(), getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
    }

    private void initViews(){
        emptyView = findChild(R.id.empty_view);
        recyclerView = findChild(R.id.recycler_view);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(createLayoutManager());
        // No-more starts on; the first data delivery turns load-more on and sets no-more from
        // hasMore.
        recyclerView.setNoMore(true);
        recyclerView.addItemDecoration(createItemDecoration());
        adapter = new SubscriptionAdapter(getContext());
        adapter.setCompact(true);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The service is bound to the child selected at this moment; onDestroyView removes the
        // listener from this same instance.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
        userDataService.addCollectionStateListener(this);
    }

    /**
     * Action button handler: logs a go-to-listen click and switches the main screen to the Listen
     * tab.
     */
    private void onActionClicked(View v) {
        sendClickEvent(new Event.Item().setItem("go-to-listen").setModule("album"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    private void loadData(){
        // Guarding on null attaches the observer once per fragment instance; later reloads only
        // re-initialise and refresh the loader.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(SubscriptionPagerViewModel.class);
            viewModel.getSubscriptions().observe(this, new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<Subscription>>() {
                @Override
                public void onDataChange(List<Subscription> data) {
                    subscriptions = data;
                    showContent();
                    adapter.setSubscriptions(subscriptions);
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    recyclerView.setLoadingMoreEnabled(true);
                    // Load-more is re-enabled on every delivery and no-more is set to the opposite
                    // of hasMore, e.g. hasMore false sets no-more to true.
                    recyclerView.setNoMore(!viewModel.hasMore());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable throwable) {
                    showErrorFor(throwable);
                }
            }));
        }
        // Every reload starts a fresh loader (initLoader must come first) and asks it for a page.
        viewModel.initLoader();
        viewModel.refresh();
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    private void bindListeners(){
        findChild(R.id.btn_action).setOnClickListener(this::onActionClicked);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Load-more calls refresh on the current loader without initLoader, unlike
                // pull-to-refresh, which re-initialises through loadData.
                viewModel.refresh();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_subscription;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void onRetry() {
        loadData();
    }

    @Override
    public Event.Page getCurPage2() {
        // The page identity comes from the parent; a parent that is not a BaseAnalyticsFragment
        // makes the cast fail with ClassCastException, and a missing parent gives
        // NullPointerException.
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }

    @Override
    public void onCollectionStateChanged(boolean isCollected, ResId curResId) {
        // Changes with any other resource type are ignored; only type 1 causes a reload.
        if (curResId.getResType() == 1) {
            loadData();
        }
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super so the service no longer calls loadData on a
        // fragment whose views are being torn down.
        userDataService.removeCollectionStateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
    }
}
