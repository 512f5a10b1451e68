/*
 * Accumulates successive pages of items for a list. loadMore marks a load in progress and calls
 * the subclass's loadPage with the current page number and size. The subclass reports the result
 * through onDataLoaded or onLoadFailed, which clear the flag and pass the callback either the
 * whole accumulated list or the error. Pages start at 1 and advance only on success, so the next
 * loadMore asks again for a page that failed. hasMore stays true until setHasMore changes it.
 */
package com.ximalaya.ting.kid.util;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreManager<T> {
    private int page;
    private int pageSize;
    private boolean hasMore;

    private boolean loading;

    private List<T> items;

    public LoadMoreManager() {
        // The default page size is 20 items.
        this(20);
    }

    protected abstract void loadPage(int page, int pageSize);

    private Callback<T> callback;

    public LoadMoreManager(int pageSize) {
        this.pageSize = pageSize;

        this.page = 1;
        this.hasMore = true;
        this.items = new ArrayList<>();
    }

    public boolean canLoadMore() {
        if (loading) {
            return false;
        }
        else {
            return hasMore;
        }
    }

    public synchronized boolean isHasMore() {
        return hasMore;
    }

    public synchronized void loadMore() {
        if (!canLoadMore() || loading) {
            return;
        }

        loading = true;
        loadPage(page, pageSize);
    }

    public synchronized void onDataLoaded(List<T> list) {
        loading = false;

        if (list != null) {
            items.addAll(list);
        }

        // The page advances even when list is null or empty; only setHasMore stops further loads.
        page++;

        if (callback != null) {
            callback.onSuccess(items);
        }
    }

    public synchronized void onLoadFailed(Throwable e) {
        loading = false;

        if (callback != null) {
            callback.onError(e);
        }
    }

    public interface Callback<T> {
        void onSuccess(List<T> items);

        void onError(Throwable throwable);
    }

    public synchronized void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public synchronized void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
