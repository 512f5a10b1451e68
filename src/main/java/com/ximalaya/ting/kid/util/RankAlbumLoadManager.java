/*
 * Pages through a ranking list of the given rank type via the content service, starting at page 1
 * with the page size given by the caller. Each successful response sets the base class's total
 * count from the server's total size before its albums are passed on. That way the count is
 * already current when the page is handled.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.rank.RankAlbums;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;

public class RankAlbumLoadManager extends PageLoadManager {

    private ContentService contentService;
    private int rankType;

    public RankAlbumLoadManager(ContentService contentService, int rankType, int pageSize) {
        super(1, pageSize, true);
        this.contentService = contentService;
        this.rankType = rankType;
    }

    @Override
    protected void loadPage(int pageNum, int pageSize) {
        contentService.queryRankList(rankType, pageNum, pageSize, new TingService.CallbackAdapter<RankAlbums>() {
            @Override
            protected void handleError(Throwable error) {
                onPageFailed(error);
            }

            @Override
            protected void handleSuccess(RankAlbums result) {
                setTotalCount(result.totalSize);
                onPageLoaded(result.dataList);
            }
        });
    }
}
