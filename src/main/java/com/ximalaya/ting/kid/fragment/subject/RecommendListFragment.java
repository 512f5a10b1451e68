/*
 * Shows recommended albums for the current child. onViewCreated only looks up the recycler view.
 * Loading runs from onRetry and, once albums are shown, from the list's pull-to-refresh. Each load
 * queries the album API and, on success, builds a grid or list adapter by orientation and fills
 * it. Failures and empty results show the error view only while no albums are listed. Requests are
 * collected in a lazily created composite subscription that onDestroy cancels.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.bean.res.RecommendAlbum;
import com.jaltalor.platform.ui.adapter.view.BaseAlbumItemView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.CountFormatter;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import app.service.ServiceFactory;

import java.util.List;

public class RecommendListFragment extends SlideTitleFragment implements SubscriptionEnable {

    private BaseRecyclerAdapter<RecommendAlbum.Albums> adapter;
    private XRecyclerView recyclerView;

    /**
     * Created on the first addSubscription and set back to null once cancelled, so a later request
     * starts a fresh composite.
     */
    private CompositeSubscription subscriptions;

    /**
     * Uses the selected child when logged in and the default child otherwise. The caller checks
     * the result for null.
     */
    private Child getCurrentChild() {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        if (accountService.hasLogin()) {
            return accountService.getSelectedChild();
        } else {
            return accountService.getDefaultChild();
        }
    }

    private BaseRecyclerAdapter<RecommendAlbum.Albums> createGridAdapter() {
        BaseRecyclerAdapter<RecommendAlbum.Albums> adapter = new GridAlbumAdapter(this, getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // showAlbums rebuilds the adapter on every successful load, but the recycler view keeps
        // its decorations. This guard stops a second spacing decoration from stacking up.
        if (recyclerView.getItemDecorationCount() <= 0) {
            // A span count of 2 matches the column count of the grid layout manager.
            recyclerView.addItemDecoration(new GridSpacingDecoration2(2, 36, true));
        }
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    private BaseRecyclerAdapter<RecommendAlbum.Albums> createListAdapter() {
        BaseRecyclerAdapter<RecommendAlbum.Albums> adapter = new ListAlbumAdapter(this, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    private void setupRecyclerView() {
        // Landscape gets the two-column grid and any other orientation gets the single list. Each
        // call replaces the previous adapter and layout manager.
        adapter = isLandscape() ? createGridAdapter() : createListAdapter();
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadRecommendAlbums();
            }

            @Override
            public void onLoadMore() {
                // Only page 1 is ever requested, so load-more just marks the list as having
                // nothing further.
                recyclerView.setNoMore(true);
            }
        });
        adapter.setOnItemClickListener((position, view, model) -> onAlbumClick(position, view, model));
    }

    private void onAlbumClick(int position, View view, RecommendAlbum.Albums model) {
        Navigator.openAlbumDefault(this, model.getAlbumId());
    }

    private void loadRecommendAlbums() {
        Child child = getCurrentChild();
        // Without a child there is no id or age group to query, so the error view is shown at
        // once.
        if (child == null) {
            showError(null);
            return;
        }

        // The returned subscription goes into the composite so that onDestroy can cancel a request
        // that is still in flight.
        addSubscription(ServiceFactory.getXxmApi().queryRecommendAlbum(
                child.getId(),
                "android",
                DeviceIdUtil.getInstance(getContext()).getDeviceId(),
                child.getAgeGroup().id,
                0,
                "0,1,2",
                1,
                20
        ).subscribeOnMainUI(new CommonObserver<RecommendAlbum>() {
            @Override
            public void onNext(RecommendAlbum data) {
                // A success needs the success flag, non-null data and a non-null page. If any of
                // these is missing, onError runs with the server's message.
                if (data.isSuccess() && data.getData() != null && data.getData().getQueryCategoryAlbumPage() != null) {
                    RecommendAlbum.QueryCategoryAlbumPage queryCategoryAlbumPage = data.getData().getQueryCategoryAlbumPage();
                    // An empty album list also counts as a failure, so the error view appears
                    // instead of a blank list.
                    if (queryCategoryAlbumPage.getAlbums() != null && !queryCategoryAlbumPage.getAlbums().isEmpty()) {
                        showAlbums(queryCategoryAlbumPage.getAlbums());
                    } else {
                        onError("albums is null.");
                    }
                } else {
                    onError(data.getMsg());
                }
            }

            @Override
            public void onError(String errorMessage) {
                JaltalorLog.verbose(logTag, "jumpRecommendPage onError()", errorMessage);
                // The message is only logged. Passing null makes showError fall back to a
                // ConnectionException.
                showError(null);
            }
        }));
    }

    private void showAlbums(List<RecommendAlbum.Albums> albums) {
        // The adapter and its loading and click listeners are attached here rather than in
        // onViewCreated. Pull-to-refresh and item clicks therefore exist only after the first
        // successful load.
        setupRecyclerView();
        // Ends any pull-to-refresh spinner before the content replaces the loading state.
        recyclerView.refreshComplete();
        showContent();
        // Clearing before adding means the list holds exactly this response's albums.
        adapter.clearItems();
        adapter.addItems(albums);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_recommend_list;
    }

    public void clearSubscriptions() {
        // Unsubscribes only when something was added. Setting the field to null lets
        // addSubscription create a new composite later.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadRecommendAlbums();
    }

    @Override
    public void addSubscription(Subscription s) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(s);
    }

    public void showError(String errorMessage) {
        // recyclerView must already be set by onViewCreated.
        recyclerView.refreshComplete();
        // The error view replaces the screen only when no albums are listed. With items present, a
        // failed refresh just stops the spinner and keeps the old list.
        if (adapter == null || adapter.getItems().isEmpty()) {
            // A null message maps to ConnectionException, and any other message is wrapped in a
            // plain Exception.
            Exception e = errorMessage != null ? new Exception(errorMessage) : new ConnectionException();
            showErrorFor(e);
        }
    }

    @Override
    public void onDestroy() {
        clearSubscriptions();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("推荐专辑");
        // This must run before any load, because showAlbums and showError both use recyclerView.
        recyclerView = findChild(R.id.recycler_view);
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    /**
     * A non-static inner class, so the adapters' view factories create it through a fragment
     * instance. It fills the base album card from one Albums model.
     */
    public class SubjectAlbumItemView extends BaseAlbumItemView implements ItemBindable<RecommendAlbum.Albums> {

        public SubjectAlbumItemView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void bindData(int position, RecommendAlbum.Albums model) {
            // The paid and VIP flags pick a chip type, which maps to the label resource drawn on
            // the cover. The third flag is passed as false.
            int type = ChipImageItem.resolveTypeFromFlags(model.isPaid(), model.isVip(), false);
            int tagResId = ChipImageItem.labelResOfType(type);
            coverImage.setTagResId(tagResId);
            // Loads the cover URL, with the square loading image as a placeholder.
            BaseView.loadImage(coverImage, model.getCoverImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(model.getTitle());
            // The title view is tagged with the album id as a string.
            titleView.setTag(String.valueOf(model.getAlbumId()));
            descView.setText(model.getShortIntro());
            // A track count of zero or less hides the count with INVISIBLE, which keeps its space
            // so the row layout does not shift.
            if (model.getTrackCount() > 0) {
                episodeCountView.setText(String.valueOf(model.getTrackCount()));
                episodeCountView.setVisibility(View.VISIBLE);
            } else {
                episodeCountView.setVisibility(View.INVISIBLE);
            }
            playCountView.setText(CountFormatter.formatCount(model.getPlayCount()));
        }
    }
}
