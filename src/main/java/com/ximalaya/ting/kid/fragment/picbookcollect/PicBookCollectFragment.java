/*
 * Shows subscriptions as a list of rows. Each time the view model emits, the list is split into
 * arrays of 5 in landscape or 3 in portrait, and each array becomes one row drawn by
 * PicBookCollectTableView in up to five item slots. A tapped slot tags itself with its
 * subscription and calls the adapter's child click listener, which leads to onItemClick; that
 * reports a trace event and opens the album. Each slot's exposure is reported with the adapter's
 * trace source. More data is fetched only through load-more, since pull-to-refresh is disabled.
 */
package com.ximalaya.ting.kid.fragment.picbookcollect;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.search.viewmodel.SubscriptionPagerViewModel;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.subject.PicBookCollectItemView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;
import app.presenter.channel.ChannelPresenter;

import java.util.ArrayList;
import java.util.List;

public class PicBookCollectFragment extends SlideTitleFragment {

    private PicBookCollectAdapter adapter;
    private XRecyclerView recyclerView;
    private View emptyView;
    private SubscriptionPagerViewModel viewModel;

    private void onItemClick(View view, int position) {
        // Reads the subscription that onItemClicked stored on the view just before calling the
        // listener. The position argument is not used.
        Subscription subscription = (Subscription) view.getTag(R.id.jaltalor_dynpage_click_item);
        long albumId = subscription.albumId;
        TraceParams params = new TraceParams();
        params.putLong("id", subscription.albumId);
        params.putString("title", subscription.albumName);
        TraceReporter.report(TraceEventId.PIC_BOOK_COLLECT_ALBUM, null, params.toPairArray());
        Navigator.openAlbumDefault(this, albumId);
    }

    private void observeSubscriptions() {
        // The view model and its observer are created only once. Later calls only re-init the
        // loader and refresh.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(SubscriptionPagerViewModel.class);
            viewModel.getSubscriptions().observe(this,
                    new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<Subscription>>() {
                        @Override
                        public void onDataChange(List<Subscription> subscriptions) {
                            showContent();
                            List<Subscription[]> models = new ArrayList<>();
                            // Each batch handed to onBatch becomes one adapter row, so the row
                            // width follows the current orientation at the time of the emission.
                            int size = isLandscape() ? 5 : 3;
                            // 按行分组：横屏每行5个，竖屏每行3个
                            ChannelPresenter.splitIntoGroups(subscriptions, Subscription.class, size,
                                    false,
                                    new ChannelPresenter.ArrayBatchCallback<Subscription>() {
                                        @Override
                                        public void onBatch(Subscription[] batch, int seq) {
                                            models.add(batch);
                                        }
                                    });

                            // The adapter is rebuilt from the whole emitted list on every emission
                            // rather than appended to.
                            adapter.clearItems();
                            adapter.addItems(models);
                            adapter.notifyDataSetChanged();

                            recyclerView.refreshComplete();
                            recyclerView.loadMoreComplete();
                            // Load-more stays enabled only while the view model reports more data.
                            recyclerView.setLoadingMoreEnabled(viewModel.hasMore());
                            recyclerView.setNoMore(!viewModel.hasMore());
                            // True when there are no rows, which shows the empty view. Otherwise
                            // the empty view is made INVISIBLE, so it still takes up layout space.
                            boolean itemValid = DensityUtils.isEmpty(models); // 列表有无item
                            emptyView.setVisibility(itemValid ? View.VISIBLE : View.INVISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showErrorFor(e);
                        }
                    }));
        }
        viewModel.initLoader();
        viewModel.refresh();
    }

    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        popBack2();
    }

    @Override
    protected void onRetry() {
        showErrorState();
        observeSubscriptions();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_PIC_BOOK_COLLECT);
    }

    /**
     * Resuming reports the page's code event, and pausing reports its page event.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_PIC_BOOK_COLLECT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = findChild(R.id.tv_pic_book_collect_empty);

        recyclerView = findChild(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row gets 20dp above and below and 16dp on both sides, converted to pixels once
        // here.
        int verticalSpace = DensityUtils.dp2px(20.0F);
        int horizontalSpace = DensityUtils.dp2px(16.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = outRect.top = verticalSpace;
                outRect.left = outRect.right = horizontalSpace;
            }
        });
        // onRefresh is empty because pull-to-refresh is disabled above.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // viewModel stays null until observeSubscriptions has run, so earlier load-more
                // requests are dropped.
                if (viewModel != null) {
                    viewModel.refresh();
                }
            }
        });

        // The trace source given here is passed to every row view for its exposure reports.
        adapter = new PicBookCollectAdapter(getContext(), "绘本书房");
        recyclerView.setAdapter(adapter);

        adapter.setChildClickListener((itemView, position) -> {
            onItemClick(itemView, position);
        });
    }

    @Override
    protected int getWindowBackgroundRes() {
        return 0;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_pic_book_collect;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base_pic_book_collect;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.icon_pic_book_collect_back;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    /**
     * One row per Subscription array. The factory ignores the layout id and always builds a
     * PicBookCollectTableView carrying the adapter's trace source.
     */
    public static class PicBookCollectAdapter extends BaseRecyclerAdapter<Subscription[]> {

        private String traceSource;

        public PicBookCollectAdapter(Context context, String traceSource) {
            super(context);
            this.traceSource = traceSource;
        }

        @Override
        protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
            return new BaseRecyclerAdapter.DefaultLayoutProvider() {
                @Override
                public View createItemView(int layoutId) {
                    PicBookCollectTableView tableView = new PicBookCollectTableView(
                            PicBookCollectAdapter.this.context, PicBookCollectAdapter.this.traceSource);
                    return tableView;
                }
            };
        }
    }

    /**
     * A single row of up to five item views. The data array, click listener and row position are
     * replaced on each bind, so recycled views always report the row they currently show.
     */
    private static class PicBookCollectTableView extends BaseView
            implements ItemBindable<Subscription[]>, ItemBinder {

        private Subscription[] subscriptions;
        private ChildClickListener clickListener;

        private int position;
        private PicBookCollectItemView[] itemViews;
        private String traceSource;

        public PicBookCollectTableView(Context context, String traceSource) {
            super(context);
            this.traceSource = traceSource;
        }

        /**
         * index is the slot within the row and selects from the most recently bound array.
         */
        private void onItemExposed(int index, View view, long currentMills) {
            Subscription subscription = subscriptions[index];
            TraceExposureHelper.exposurePicBookSubject(
                    String.valueOf(subscription.albumId), subscription.albumName,
                    currentMills, traceSource);
        }

        /**
         * The tag is set before the listener is called because onItemClick reads it. The position
         * passed on is the row position, not the slot index.
         */
        private void onItemClicked(int index, View view) {
            Subscription subscription = subscriptions[index];
            if (clickListener != null) {
                view.setTag(R.id.jaltalor_dynpage_click_item, subscription);
                clickListener.onChildClick(view, position);
            }
        }

        @Override
        public void bindItemListener(ChildClickListener clickListener, int position) {
            this.clickListener = clickListener;
            this.position = position;
        }

        @Override
        protected void findViews() {
            final int[] ids = new int[]{
                    R.id.item_1, R.id.item_2,
                    R.id.item_3, R.id.item_4,
                    R.id.item_5
            };
            // Slots whose id is not found in the layout stay null and are skipped in bindData.
            itemViews = new PicBookCollectItemView[5];
            for (int i = 0; i < 5; i++) {
                // The loop index is copied to a final local so each lambda captures its own slot
                // number.
                int index = i;
                PicBookCollectItemView itemView = findViewById(ids[i]);
                if (itemView != null) {
                    itemViews[index] = itemView;
                    itemView.setExposureCallback((view, currentMills) -> onItemExposed(index, view, currentMills));
                    itemView.setOnClickListener(view -> onItemClicked(index, view));
                }
            }
        }

        @Override
        public void bindData(int index, Subscription[] subscriptions) {
            this.subscriptions = subscriptions;
            // The array length must not exceed the five slots. Null entries hide their slot with
            // INVISIBLE so the other items keep their places.
            for (int i = 0; i < subscriptions.length; i++) {
                Subscription subscription = subscriptions[i];
                PicBookCollectItemView itemView = itemViews[i];
                if (itemView != null) {
                    if (subscription == null) {
                        itemView.setVisibility(View.INVISIBLE);
                    } else {
                        itemView.setVisibility(View.VISIBLE);
                        itemView.bindData(i, subscription);
                    }
                }
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_pic_book_collect_table;
        }
    }
}
