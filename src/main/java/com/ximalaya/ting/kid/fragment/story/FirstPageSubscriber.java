package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.rxcore.Observer;

import java.util.List;

/**
 * Replaces the grid with the first page of works. A page shorter than the page size means there
 * is nothing more to load.
 */
class FirstPageSubscriber implements Observer<SearchWorks> {

    final ListStoryFragment fragment;

    FirstPageSubscriber(ListStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        fragment.recyclerView.refreshComplete();
    }

    @Override
    public void onError(Throwable e) {
        fragment.recyclerView.refreshComplete();
        fragment.showErrorFor(e);
    }

    @Override
    public void onNext(SearchWorks searchWorks) {
        List<SearchWorks.Works> works = searchWorks.getWorks();
        fragment.listAdapter.clearItems();
        if (works != null) {
            fragment.listAdapter.addItems(works);
        }
        fragment.listAdapter.notifyDataSetChanged();
        fragment.recyclerView.setNoMore(works == null || works.size() < fragment.paging.getPageSize());
        fragment.showContent();
    }
}
