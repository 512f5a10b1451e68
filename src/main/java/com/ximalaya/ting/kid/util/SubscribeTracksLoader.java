/*
 * Pages through subscription track records for PageLoadManager. Unlike the album loaders it passes
 * Integer.MAX_VALUE to the superclass, keeps the inherited page count, and records the server's
 * total size with each page. isLast decides whether more pages are offered.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.track.SubscribeTracks;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;

public class SubscribeTracksLoader extends PageLoadManager {

    private ContentService contentService;
    private boolean hasNoMore;

    public SubscribeTracksLoader(ContentService contentService, int pageSize, boolean descending) {
        super(Integer.MAX_VALUE, pageSize, descending);
        this.contentService = contentService;
    }

    @Override
    protected void loadPage(int pageId, int pageSize) {
        contentService.querySubscribeRecordsByPage(pageId, pageSize, new TingService.CallbackAdapter<SubscribeTracks>() {
            @Override
            protected void handleError(Throwable ex) {
                onPageFailed(ex);
            }

            @Override
            protected void handleSuccess(SubscribeTracks subscribeTracks) {
                // The end flag and the total are both set before onPageLoaded, so they already
                // describe this page while it is handled. An error leaves both unchanged.
                hasNoMore = subscribeTracks.isLast();
                setTotalCount(subscribeTracks.getTotalSize());
                onPageLoaded(subscribeTracks.getContent());
            }
        });
    }

    @Override
    public boolean canLoadNext() {
        return !hasNoMore;
    }

    /**
     * Lets callers force or reset the end state; false re-enables canLoadNext.
     */
    public void setLast(boolean hasNoMore) {
        this.hasNoMore = hasNoMore;
    }
}
