package com.ximalaya.ting.kid.fragment.search;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

/**
 * Pull-to-refresh is off for the track tab; load-more fetches the next page of the same keyword.
 */
class TrackLoadingListener implements XRecyclerView.LoadingListener {

    final SearchTracksFragment fragment;

    TrackLoadingListener(SearchTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadData();
    }

    @Override
    public void onLoadMore() {
        if (fragment.viewModel.hasMore()) {
            fragment.viewModel.refresh();
        } else {
            fragment.recyclerView.loadMoreComplete();
        }
    }
}
