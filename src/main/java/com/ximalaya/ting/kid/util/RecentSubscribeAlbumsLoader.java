/*
 * Pages through subscribed albums for PageLoadManager, passing 0 as the first argument of
 * querySubscribeByPage. Once a response reports isLast, no further pages are offered.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.track.SubscribeAlbums;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;

public class RecentSubscribeAlbumsLoader extends PageLoadManager {

    private ContentService contentService;
    private boolean hasNoMore;

    public RecentSubscribeAlbumsLoader(ContentService contentService, int pageSize, boolean descending) {
        super(1, pageSize, descending);

        this.contentService = contentService;
    }

    @Override
    public int getPageCount() {
        // Reports a single page, so further loads depend only on hasNoMore.
        return 1;
    }

    @Override
    protected void loadPage(int pageId, int pageSize) {
        contentService.querySubscribeByPage(0, pageId, pageSize, new TingService.CallbackAdapter<SubscribeAlbums>() {
            @Override
            protected void handleError(Throwable ex) {
                onPageFailed(ex);
            }

            @Override
            protected void handleSuccess(SubscribeAlbums subscribeAlbums) {
                // Updated before onPageLoaded, so canLoadNext is current while that call runs. An
                // error leaves the flag unchanged.
                hasNoMore = subscribeAlbums.isLast();
                onPageLoaded(subscribeAlbums.getContent());
            }
        });
    }

    @Override
    public boolean canLoadNext() {
        return !hasNoMore;
    }

    /**
     * Overrides the end flag taken from the server; passing false makes canLoadNext return true
     * again.
     */
    public void setLast(boolean hasNoMore) {
        this.hasNoMore = hasNoMore;
    }
}
