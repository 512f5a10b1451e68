/*
 * Loads recommendation items for one category and column page by page through ContentService, on
 * top of LoadMoreManager. Each loadPage call builds a SortedPage from the fixed ids plus the page
 * index and size. The response then feeds onDataLoaded or onLoadFailed.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.column.RecommendCItem;
import com.ximalaya.ting.kid.domain.model.column.RecommendCItems;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.SortedPage;

public class RecommendCLoader extends LoadMoreManager<RecommendCItem> {
    private ContentService contentService;
    private int categoryId;
    private long columnId;

    public RecommendCLoader(ContentService contentService, int categoryId, long columnId) {
        this.contentService = contentService;
        this.categoryId = categoryId;
        this.columnId = columnId;
    }
    private void loadRecommendC(int pageIndex, int pageSize) {
        SortedPage sortedPage = new SortedPage(categoryId, columnId, pageIndex, pageSize);
        contentService.getRecommendC(sortedPage, new TingService.CallbackAdapter<RecommendCItems>() {
            @Override
            protected void handleError(Throwable e) {
                onLoadFailed(e);
            }

            @Override
            protected void handleSuccess(RecommendCItems recommendCItems) {
                // A page is the last when it is empty or the response says there is no more. In
                // both cases setHasMore(false) runs before the items are delivered; for example,
                // 10 items with hasMore false are still delivered but end paging. This loader
                // never sets hasMore back to true.
                boolean last = recommendCItems.items.size() == 0 || !recommendCItems.hasMore;
                if (recommendCItems.items.size() > 0) {
                    if (last) {
                        setHasMore(false);
                    }
                } else {
                    setHasMore(false);
                }
                onDataLoaded(recommendCItems.items);
            }
        });
    }

    @Override
    protected void loadPage(int pageIndex, int pageSize) {
        loadRecommendC(pageIndex, pageSize);
    }

    @Override
    public synchronized void setCallback(Callback<RecommendCItem> callback) {
        super.setCallback(callback);

    }
}
