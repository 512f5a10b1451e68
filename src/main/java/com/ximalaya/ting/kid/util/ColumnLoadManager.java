/*
 * Loads a column's items page by page for LoadMoreManager, querying the content service with a
 * ResourcePage built from the column id, page and page size. A failed request goes to
 * onLoadFailed. A successful one hands its items to onDataLoaded.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.ColumnItems;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.ResourcePage;

public class ColumnLoadManager extends LoadMoreManager<ColumnItem> {

    private ContentService contentService;
    private long columnId;


    public ColumnLoadManager(ContentService contentService, long columnId) {
        this.contentService = contentService;
        this.columnId = columnId;
    }

    @Override
    protected void loadPage(int page, int pageSize) {
        ResourcePage resourcePage=new ResourcePage(columnId,page,pageSize);
        contentService.getColumn(resourcePage, new TingService.CallbackAdapter<ColumnItems>() {
            @Override
            protected void handleError(Throwable error) {
                onLoadFailed(error);
            }

            @Override
            protected void handleSuccess(ColumnItems result) {
                // This class only ever clears the has-more flag, and it does so before
                // onDataLoaded, so the base class already sees the final state while handling the
                // last page.
                if (!result.hasMore) {
                    setHasMore(false);
                }
                onDataLoaded(result.items);
            }
        });
    }
}
