/*
 * Lists the selected child's subscribed picture books in a parent tab, following the same load
 * pattern as the album tab. onViewCreated builds the list, registers with the child's
 * UserDataService, and binds the back button and paging. onBeforeShow and matching
 * collection-state changes call loadData, which lazily creates the view model, observes it once
 * through PicBookListCallback, and reloads from the first page. Item taps log an analytics event
 * and open the album, while the back button jumps to the main screen's listen view.
 */
package com.ximalaya.ting.kid.fragment.subscribe;

import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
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
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.AlbumNavigator;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.search.SubsPicBooksViewModel;
import com.ximalaya.ting.kid.widget.ListDividerDecoration;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.List;

public class SubscribePicBooksFragment extends AnalyticFragment implements CollectionStateListener {

    private UserDataService userDataService;
    XRecyclerView recyclerView;
    private View emptyView;

    SubscriptionAdapter adapter;

    List<Subscription> subscriptions;

    SubsPicBooksViewModel viewModel;

    /**
     * Logs an "album" item event carrying the item's albumId, then opens that album by the same
     * id.
     */
    private OnItemClickListener<Subscription> itemClickListener = item -> {
        sendClick(new Event.Item()
                .setItemId(item.albumId)
                .setItem("album")
                .setModule("album"));
        AlbumNavigator.openAlbum(this, item.albumId);
    };

    private void initViews() {
        emptyView = findView(R.id.empty_parent);

        recyclerView = (XRecyclerView) findView(R.id.recycler_view);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity2));
        // Paging starts marked as finished; PicBooksLoadingListener, bound later, handles any
        // further loads.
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
        // Uses the child selected when the view is created; a later switch of child is not picked
        // up by this view.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
        // Paired with removal in onDestroyView; each recreated view registers once more.
        userDataService.addCollectionStateListener(this);
    }

    /**
     * The null check means the view model and its single observer are set up only on the first
     * call. resetLoader followed by loadMore then discards the loader's position, so every call
     * refetches from the first page.
     */
    final void loadData() {

        if (this.viewModel == null) {
            this.viewModel = ViewModelProviders.of(this).get(SubsPicBooksViewModel.class);
            this.viewModel.getSubscriptions().observe(this, new LiveDataObserver<>(new PicBookListCallback(this)));
        }
        this.viewModel.resetLoader();
        this.viewModel.loadMore();
    }

    private void bindListeners() {
        // This back button does not simply pop. It logs a "go-to-listen" click and starts
        // MainFragment with FLAG_ACTIVITY_CLEAR_TOP and the extra "key.show_listen_fragment" set
        // to true.
        findView(R.id.back_btn).setOnClickListener(view -> {
            sendClick(new Event.Item().setItem("go-to-listen").setModule("album"));
            Intent intent = new Intent(activity2, MainFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key.show_listen_fragment", true);
            startFragment(intent);
        });
        // Depends on recyclerView, so bindListeners must follow initViews.
        recyclerView.setLoadingListener(new PicBooksLoadingListener(this));
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fr_subscribe_list;
    }

    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isEmbedded() {
        return true;
    }

    @Override
    protected void onBeforeShow() {
        loadData();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        // Needs an AnalyticFragment parent, since the cast is unchecked.
        return ((AnalyticFragment) getParentFragment()).scheduleStateUpdate();
    }

    @Override
    public void onCollectionStateChanged(boolean success, ResId id) {
        // Only changes whose resource type is 1 reload this list; others are ignored. The success
        // flag is not checked, so failed changes of that type reload too.
        if (id.getResType() == 1) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops callbacks from reaching loadData after the view is
        // destroyed.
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
