/*
 * Lists an album's follow-track readings as a child page of the album screen. onCreate gets a
 * FollowTrackListViewModel. onViewCreated builds the adapter and observes the view model's follow
 * tracks: each result replaces the list, ends any refresh or load-more, and sets the paging
 * gestures from hasPrevious and hasMore. Pull-to-refresh maps to loadPrevious and load-more maps
 * to loadNext. onRetry reads the AlbumDetail from the arguments and starts loading, and an item
 * click logs an event, then opens the read record or the login page.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.ReadingsAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.page.TrackCountPage;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.album.FollowTrackListViewModel;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.TracksSectionDivider;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class ReadingsFragment extends BaseAnalyticsFragment {

    /**
     * Filled by ReadingsFragment_ViewBinding.
     */
    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;

    /**
     * Set only in onRetry; items only exist after a load that needed it, so the click handler can
     * read its cover.
     */
    private AlbumDetail albumDetail;
    private FollowTrackListViewModel viewModel;
    private ReadingsAdapter readingsAdapter;

    private ReadingsAdapter.OnItemClickListener itemClickListener = new ReadingsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(FollowTrack followTrack) {
            // The event is sent before the login check, so clicks from logged-out users are
            // counted too.
            sendClickEvent(new Event.Item().setModule("read").setItem("record").setItemId(followTrack.getRecordId()));
            if (!getAccountService().hasLogin()) {
                Navigator.openLogin();
                return;
            }
            // The album cover is copied onto the track before it is passed to the read-record
            // page.
            followTrack.setCoverPath(albumDetail.coverImageUrl);
            Navigator.openReadRecord(ReadingsFragment.this, followTrack);
        }
    };

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    public Event.Page getCurPage2() {
        // Requires the parent fragment to be a BaseAnalyticsFragment; otherwise the cast throws.
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment through ViewModelProviders, so the view model outlives
        // configuration changes of this fragment.
        viewModel = ViewModelProviders.of(this)
                .get(FollowTrackListViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readingsAdapter = new ReadingsAdapter(activity);
        readingsAdapter.setOnItemClickListener(itemClickListener);
        // Both paging gestures start disabled; the observer turns them on once the first data
        // arrives.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.addItemDecoration(new TracksSectionDivider(activity));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(readingsAdapter);
        // Observed with this fragment as the lifecycle owner, so updates stop when it is
        // destroyed.
        viewModel.getFollowTracks().observe(
                this,
                new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<FollowTrack>>() {
                    @Override
                    public void onDataChange(List<FollowTrack> data) {
                        readingsAdapter.setReadings(data);
                        // Both completion calls are made, because either gesture may have started
                        // the load that produced this data.
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        // Pull-to-refresh is offered only while the view model reports earlier
                        // pages.
                        mRecyclerView.setPullRefreshEnabled(viewModel.hasPrevious());
                        mRecyclerView.setLoadingMoreEnabled(true);
                        if (!viewModel.hasMore()) {
                            // Only ever set to true here; nothing in this fragment clears the
                            // no-more state.
                            mRecyclerView.setNoMore(true);
                        }
                        showContent();
                    }

                    @Override
                    public void onError(Throwable t) {
                        showErrorFor(t);
                    }
                })
        );

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull gesture fetches the previous page rather than reloading the current one.
                viewModel.loadPrevious();
            }

            @Override
            public void onLoadMore() {
                viewModel.loadNext();
            }
        });
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected void onRetry() {
        // The album is read from the arguments on every retry, under the key "ARG.album_detail".
        if (getArguments() != null) {
            albumDetail = (AlbumDetail) getArguments().getSerializable("ARG.album_detail");
        }
        if (albumDetail != null) {
            // load receives the album id and 1, then loadNext requests data; results come back
            // through the observer installed in onViewCreated.
            viewModel.load(new TrackCountPage(albumDetail.id, 1));
            viewModel.loadNext();
        }
    }

    @OnClick
    public void onErrorViewClick() {
        // showErrorState runs before onRetry, so the state is changed before the new load starts.
        showErrorState();
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_sub_view_base;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_readings;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }
}
