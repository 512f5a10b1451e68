/*
 * Shows a five-column grid of story works fetched page by page from the same search API the story
 * screen uses. loadFirstPage resets the paging state to page 1 and hands the result to
 * FirstPageSubscriber. loadNextPage asks for the page after the current one and hands it to
 * NextPageSubscriber. Pull-to-refresh is off, so more works come only from the load-more listener,
 * and onRetry starts again from page 1. Requests are collected in a composite subscription that is
 * cancelled in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.api.qiwu.QiwuApi;
import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class ListStoryFragment extends SlideTitleFragment implements SubscriptionEnable {

    XRecyclerView recyclerView;

    ListAdapter listAdapter;

    /**
     * Replaced by a copy in loadFirstPage; loadNextPage reads it but does not change it.
     */
    PagingRequest paging = new PagingRequest();

    private CompositeSubscription subscriptions;

    @Override
    protected int getTitleRes() {
        return R.drawable.img_story_list_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_story_base;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_list_story;
    }

    public void clearSubscriptions() {
        // Only unsubscribes and nulls the composite when it holds subscriptions, so an empty one
        // is reused.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any page request still running so its subscriber cannot touch the destroyed
        // view.
        clearSubscriptions();
    }

    @Override
    protected View getInsetView() {
        // The title bar is taken from the base layout, so this only works after the view exists.
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    protected boolean usesCustomTitleBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findChild(R.id.recycler_view);
        // Five works per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.addItemDecoration(new StoryItemDecoration(this));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new StoryLoadingListener(this));
        listAdapter = new ListAdapter(getContext());
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new StoryItemClickListener(this));
    }

    @Override
    protected void onRetry() {
        loadFirstPage();
    }

    /**
     * Public so FirstPageSubscriber can show the loaded page.
     */
    @Override
    public void showContent() {
        super.showContent();
    }

    /**
     * Public so FirstPageSubscriber can show a load failure.
     */
    @Override
    public void showErrorFor(Throwable t) {
        super.showErrorFor(t);
    }

    final void loadFirstPage() {
        // Goes back to page 1 and keeps the current page size, so a retry starts the list over.
        paging = paging.copy(1, paging.getPageSize());
        addSubscription(
                QiwuApi.Client.searchWorks(paging.getCurPage(), paging.getPageSize())
                        .subscribeOnMainUI(new FirstPageSubscriber(this)));
    }

    final void loadNextPage() {
        // Asks for curPage + 1 with the same size; the stored page number is not advanced here.
        addSubscription(
                QiwuApi.Client.searchWorks(paging.getCurPage() + 1, paging.getPageSize())
                        .subscribeOnMainUI(new NextPageSubscriber(this)));
    }

    public static class ListAdapter extends BaseRecyclerAdapter<SearchWorks.Works> {

        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
            return new WorkItemViewFactory(context);
        }
    }

    public static class WorkItemView extends BaseView implements ItemBindable<SearchWorks.Works> {

        private ImageView coverView;

        private TextView nameView;

        public WorkItemView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_list_story;
        }

        @Override
        protected void findViews() {
            coverView = findViewById(R.id.img_cover);
            nameView = findViewById(R.id.txt_name);
        }

        @Override
        public void bindData(int position, SearchWorks.Works item) {
            // The same default cover is used while the image loads and if it fails.
            GlideImageLoader.forContext(getContext())
                    .setUrl(item.getCover())
                    .placeholder(R.drawable.common_cover_default)
                    .error(R.drawable.common_cover_default).into(coverView);
            nameView.setText(item.getName());
        }

        @Override
        protected void initListeners() {

        }
    }

}
