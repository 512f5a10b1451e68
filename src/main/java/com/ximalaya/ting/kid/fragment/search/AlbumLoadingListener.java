package com.ximalaya.ting.kid.fragment.search;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

/**
 * Pull-to-refresh is off for the album tab; load-more fetches the next page of the same keyword.
 */
class AlbumLoadingListener implements XRecyclerView.LoadingListener {

    final SearchAlbumFragment fragment;

    AlbumLoadingListener(SearchAlbumFragment fragment) {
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
