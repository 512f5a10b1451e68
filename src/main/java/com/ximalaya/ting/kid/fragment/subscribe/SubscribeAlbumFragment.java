/*
 * Lists the selected child's subscribed albums inside a parent tab and reloads the list whenever
 * that child's collections change. onViewCreated builds the list first and then binds the back
 * button and paging; initViews also registers this fragment with the child's UserDataService, and
 * onDestroyView removes it. Both onBeforeShow and every collection-state callback go through
 * loadData, which restarts the view model's loader from scratch. Page analytics come from the
 * parent fragment.
 */
package com.ximalaya.ting.kid.fragment.subscribe;

import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.SubscriptionAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.CollectionStateListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.search.SubsAlbumViewModel;
import com.ximalaya.ting.kid.widget.ListDividerDecoration;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.List;

public class SubscribeAlbumFragment extends AnalyticFragment implements CollectionStateListener {

    private UserDataService userDataService;
    XRecyclerView recyclerView;
    private View emptyView;

    SubscriptionAdapter adapter;

    List<Subscription> subscriptions;

    /**
     * Built when the fragment is constructed and given this fragment, so it is ready before
     * initViews hands it to the adapter.
     */
    private OnItemClickListener<Subscription> itemClickListener = new AlbumItemClickListener(this);

    SubsAlbumViewModel viewModel;

    private void initViews() {
        emptyView = findView(R.id.empty_parent);

        recyclerView = (XRecyclerView) findView(R.id.recycler_view);
        // The empty placeholder is handed to the list here, so it can stand in for rows when
        // nothing is subscribed.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity2));
        // Starts in the no-more state; any further paging is driven by AlbumLoadingListener, which
        // is set in bindListeners.
        recyclerView.setNoMore(true);

        recyclerView.addItemDecoration(
                new ListDividerDecoration(
                        getContext(),
                        getResources().getDimensionPixelOffset(R.dimen.divider_line)
                )
        );

        adapter = new SubscriptionAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The service is looked up for the child selected at view creation. If the selection
        // changes later, this view keeps listening to the earlier child's service.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
        // Each new view registers again, so this call must stay paired with the removal in
        // onDestroyView.
        userDataService.addCollectionStateListener(this);
    }

    /**
     * On the first call the view model is created with this fragment as its scope, and its
     * LiveData is observed once with this fragment as lifecycle owner. Later calls skip that
     * block, so no duplicate observers are added. resetLoader then loadMore restarts from the
     * first page, so every call reloads the whole list instead of appending.
     */
    final void loadData() {
        if (this.viewModel == null) {
            this.viewModel = ViewModelProviders.of(this).get(SubsAlbumViewModel.class);
            this.viewModel.getSubscriptions().observe(this, new LiveDataObserver<>(new AlbumListCallback(this)));
        }
        this.viewModel.resetLoader();
        this.viewModel.loadMore();
    }

    private void bindListeners() {
        findView(R.id.back_btn).setOnClickListener(new ToolbarBackListener(this));
        // Must run after initViews, because recyclerView is only assigned there.
        recyclerView.setLoadingListener(new AlbumLoadingListener(this));
    }

    @Override
    protected boolean isEmbedded() {
        return true;
    }

    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fr_subscribe_list;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected void onBeforeShow() {
        loadData();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        // The cast requires the parent to be an AnalyticFragment, as SubscribeManageFragment is.
        return ((AnalyticFragment) getParentFragment()).scheduleStateUpdate();
    }

    @Override
    public void onCollectionStateChanged(boolean success, ResId id) {
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Removed before super, so the service stops calling loadData once the view is gone.
        userDataService.removeCollectionStateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
    }
}
