/*
 * Runs paged keyword searches through the user-data service and returns either album or track
 * results, depending on a flag fixed at construction. The base paging manager calls loadPage,
 * which issues the chosen search. Its callback first records the response's last-page flag, total
 * count and key value, then hands the list to onPageLoaded, or passes the error to onPageFailed.
 * Callers set the keyword and the sort filter before loading, and read the stored paging state
 * afterwards.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;

public class AutoWordLoader extends PageLoadManager {
    private UserDataService service;
    private boolean isLast;
    private String keyword;
    private String keyValue;
    private int totalCount2;
    private UserDataService.SearchOrder filter;
    /**
     * Set once in the constructor: true sends every page load to the track search, false to the
     * album search.
     */
    private boolean trackMode;

    public AutoWordLoader(UserDataService service, int pageSize, boolean enableCache, boolean trackMode) {
        super(1, pageSize, enableCache);
        this.service = service;
        this.trackMode = trackMode;
    }

    private void loadAlbums(int pageIndex, int pageSize) {
        service.searchAlbum(keyword, filter, pageIndex, pageSize, new TingService.CallbackAdapter<AutoWord>() {
            @Override
            protected void handleSuccess(AutoWord word) {
                // Paging state is stored before onPageLoaded, so anything reacting to the new page
                // already sees this response's total and key value.
                updatePagingState(word.isAlbumIsLast(), word.getAlbumTotalCount(), word.getKeyValue());
                onPageLoaded(word.getAlbumList());
            }

            @Override
            protected void handleError(Throwable e) {
                onPageFailed(e);
            }
        });
    }

    private void loadTracks(int pageIndex, int pageSize) {
        service.searchTrack(keyword, filter, pageIndex, pageSize, new TingService.CallbackAdapter<AutoWord>() {
            @Override
            protected void handleSuccess(AutoWord word) {
                updatePagingState(word.isRecordIsLast(), word.getRecordTotalCount(), word.getKeyValue());
                onPageLoaded(word.getRecordList());
            }

            @Override
            protected void handleError(Throwable e) {
                onPageFailed(e);
            }
        });
    }

    private void updatePagingState(boolean isLast, int totalCount2, String keyValue) {
        this.isLast = isLast;
        this.totalCount2 = totalCount2;
        this.keyValue = keyValue;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public AutoWordLoader filter(UserDataService.SearchOrder filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public boolean canLoadNext() {
        // Paging stops only after a response, or setLast, has marked the results as the last page.
        // Before any response isLast is false, so the first load is allowed.
        return !isLast;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    protected void loadPage(int pageIndex, int pageSize) {
        if (trackMode) {
            loadTracks(pageIndex, pageSize);
        } else {
            loadAlbums(pageIndex, pageSize);
        }
    }

    public String getKeyValue() {
        return keyValue;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getTotalCount2() {
        return totalCount2;
    }
}
