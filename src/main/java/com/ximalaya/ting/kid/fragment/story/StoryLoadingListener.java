package com.ximalaya.ting.kid.fragment.story;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

/**
 * Refresh reloads from page 1; load-more asks for the page after the current one.
 */
class StoryLoadingListener implements XRecyclerView.LoadingListener {

    final ListStoryFragment fragment;

    StoryLoadingListener(ListStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        fragment.loadNextPage();
    }
}
