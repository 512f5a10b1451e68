/*
 * Loads a window of pages around a starting page and widens it in either direction, keeping all
 * loaded items in one list. initialize, or loadPageByItem, must run once first: it sets firstPage
 * and lastPage to the start page and requests it. loadMore and loadPrevious then request the page
 * just beyond one edge of the window. The subclass finishes each request with onPageLoaded or
 * onPageFailed, which clear the flags, widen the window on success and give the callback the whole
 * list. With reverse false, pages are walked from high numbers to low and each page's items are
 * reversed before being added.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.baseutils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PageLoadManager<T> {
    private static final String TAG = PageLoadManager.class.getSimpleName();

    private int totalCount;
    private int pageSize;
    private int firstPage;
    private int lastPage;
    private boolean initialized;

    private boolean loading;
    private boolean loadingNext;
    private boolean refreshing;

    private List<T> items;

    private Callback<T> callback;

    public PageLoadManager(int totalCount, boolean reverse) {
        this(totalCount, 20, reverse);
    }

    /**
     * When true, initialize uses the given page number as it is even though reverse is false.
     */
    private boolean reversed = false;
    /**
     * 是否直接使用传入的初始页码，默认是false。
     * <br>
     * reverse=false 且本值为 false 时，初始页码会换算为倒数的页码。
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Whether pages are loaded in ascending order.
     * When false, pages are loaded in descending order and
     * the items of each loaded page are stored reversed.
     */
    private boolean reverse;

    public PageLoadManager(int totalCount, int pageSize,
                           boolean reverse) {
        this.totalCount = totalCount;
        this.pageSize = pageSize;
        this.reverse = reverse;

        initialized = false;
        items = new ArrayList<>();
    }

    protected void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The loading flag makes canLoadNext and canLoadPrevious return false until the subclass
     * reports back.
     */
    private void startRequest(int page, int pageSize) {
        loading = true;
        loadPage(page, pageSize);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean canLoadNext() {
        if (loading) {
            return false;
        }

        if (reverse) {
            return lastPage < getPageCount();
        }

        return firstPage > 1;
    }

    public boolean canLoadPrevious() {
        if (loading) {
            return false;
        }

        if (reverse) {
            return firstPage > 1;
        }
        return lastPage < getPageCount();
    }

    /**
     * Returns the page the next loadMore would request, one past the window edge in the loading
     * direction.
     */
    public int getCurrentPage() {
        if (reverse) {
            return lastPage + 1;
        }
        return firstPage - 1;
    }

    /**
     * Positions are 1-based: with pageSize 20, positions 1 to 20 map to page 1 and position 21 to
     * page 2.
     */
    public int pageOf(int position) {
        return (position - 1) / pageSize + 1;
    }

    public int getTotalCount() {
        return totalCount;
    }

    protected abstract void loadPage(int page, int pageSize);

    public int getPageCount() {
        // Rounds up: a totalCount of 45 with pageSize 20 gives 2, plus 1 for the 5 leftover items,
        // so 3; a totalCount of 0 gives 0.
        int result = totalCount / pageSize;
        if (totalCount % pageSize != 0) {
            result++;
        }
        return result;
    }

    public boolean contains(T t) {
        if (items == null) {
            return false;
        }

        for (T obj : items) {
            if (obj.equals(t)) {
                return true;
            }
        }

        return false;
    }

    public boolean isReverse() {
        return reverse;
    }

    public synchronized void loadMore() {
        if (!canLoadNext() || loading) {
            return;
        }

        loadingNext = true;

        startRequest(reverse ? lastPage + 1 : firstPage - 1, pageSize);
    }

    public synchronized void initialize(int page) {
        // Each instance can be initialized only once; a second call, including one through
        // loadPageByItem, throws.
        if (initialized) {
            throw new IllegalStateException("PageLoadManager has already init.");
        }

        initialized = true;

        if (page < 1) {
            page = 1;
        }
        if (page > getPageCount()) {
            page = getPageCount();
        }

        if (!reverse) {
            if (!reversed) {
                // Mirrors the page number: with 3 pages, page 1 becomes 3 and page 3 becomes 1.
                page = getPageCount() - page + 1;
            }
        }

        firstPage = page;
        lastPage = page;

        items = new ArrayList<>();

        // Neither loadingNext nor refreshing is set, so onPageLoaded inserts the first page
        // without moving either window edge.
        startRequest(page, pageSize);
    }

    public void loadPageByItem(int position) {
        Logger2.log(TAG, "loadPageByItem:" + position);
        if (position < 1) {
            position = 1;
        }
        if (position > totalCount) {
            position = totalCount;
        }
        int page = pageOf(position);
        initialize(page);
    }

    public synchronized void loadPrevious() {
        if (!canLoadPrevious()) {
            return;
        }
        if (loading) {
            return;
        }

        // refreshing marks a request at the previous edge; onPageLoaded uses it to choose which
        // edge to move.
        refreshing = true;
        startRequest(reverse ? firstPage - 1 : lastPage + 1, pageSize);
    }

    public synchronized void onPageLoaded(List<T> list) {
        loading = false;

        if (list != null) {
            if (!reverse) {
                // The reversal works on a copy, so the list the subclass passed in is left as it
                // was.
                ArrayList<T> newList = new ArrayList<>(list);
                Collections.reverse(newList);
                list = newList;
            }
            // Next pages are appended to the end, while previous pages and the initial page go to
            // the front.
            if (loadingNext) {
                items.addAll(list);
            }
            else {
                items.addAll(0, list);
            }
        }

        // The edge moves even when list is null, so the following request asks for the page beyond
        // it.
        if (refreshing) {
            if (reverse) {
                firstPage -= 1;
            }
            else {
                lastPage += 1;
            }
        }
        else if (loadingNext) {
            if (reverse) {
                lastPage += 1;
            }
            else {
                firstPage -= 1;
            }
        }

        loadingNext = false;
        refreshing = false;

        if (callback != null) {
            callback.onSuccess(items);
        }
    }

    public interface Callback<T> {
        void onSuccess(List<T> items);

        void onError(Throwable throwable);
    }

    public synchronized void onPageFailed(Throwable e) {
        // The window edges stay where they were, so a retry requests the same page again.
        loading = false;
        loadingNext = false;
        refreshing = false;

        if (callback != null) {
            callback.onError(e);
        }
    }

    public synchronized void setCallback(Callback<T> callback) {
        this.callback = callback;
    }
}
