/*
 * Fetches pages of user-generated tracks for PageLoadManager's paging through ContentService.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.track.FollowTracks;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;

public class UgcPageLoadManager extends PageLoadManager {

    private ContentService contentService;

    public UgcPageLoadManager(ContentService contentService, int firstPage, int pageSize, boolean mayContainCachedPages) {
        super(firstPage, pageSize, mayContainCachedPages);
        this.contentService = contentService;
    }

    @Override
    protected void loadPage(int pageId, int pageSize) {
        // The third query argument is always 1. On success the total count is set before the
        // tracks are handed to onPageLoaded; on error the failure goes to onPageFailed.
        contentService.queryUgcPage(pageId, pageSize, 1, new TingService.CallbackAdapter<FollowTracks>() {
            @Override
            protected void handleError(Throwable t) {
                onPageFailed(t);
            }

            @Override
            protected void handleSuccess(FollowTracks result) {
                setTotalCount(result.total);
                onPageLoaded(result.tracks);
            }
        });
    }
}
