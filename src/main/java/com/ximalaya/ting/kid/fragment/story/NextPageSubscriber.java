/*
 * Handles the next page of works for load-more. The page counter advances only in onNext, so a
 * failed request leaves paging where it was. The footer is released on completion, on error and
 * after each page.
 */
package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.rxcore.Observer;

import java.util.List;

/**
 * Appends the next page and moves paging on to it. A page shorter than the page size ends
 * load-more.
 */
class NextPageSubscriber implements Observer<SearchWorks> {

    final ListStoryFragment fragment;

    NextPageSubscriber(ListStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        fragment.recyclerView.loadMoreComplete();
    }

    @Override
    public void onError(Throwable e) {
        // An error only releases the footer; the grid and paging stay unchanged.
        fragment.recyclerView.loadMoreComplete();
    }

    @Override
    public void onNext(SearchWorks searchWorks) {
        List<SearchWorks.Works> works = searchWorks.getWorks();
        // copy keeps the page size and adds one to the page, so page 2 of size 20 becomes page 3.
        // This happens even when the page came back empty.
        fragment.paging = fragment.paging.copy(fragment.paging.getCurPage() + 1, fragment.paging.getPageSize());
        if (works != null) {
            fragment.listAdapter.addItems(works);
            fragment.listAdapter.notifyDataSetChanged();
        }
        fragment.recyclerView.loadMoreComplete();
        // With a page size of 20, a full page of 20 keeps load-more on, while 19 items or a null
        // list ends it.
        fragment.recyclerView.setNoMore(works == null || works.size() < fragment.paging.getPageSize());
    }
}
