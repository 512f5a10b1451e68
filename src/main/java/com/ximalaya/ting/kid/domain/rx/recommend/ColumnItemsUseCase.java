/*
 * Fetches one page of items for a column through the content service, on the work executor that
 * MaybeUseCase runs. Callers set the column id, and optionally the paging request, before calling
 * execute, because compute reads both fields when it runs.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class ColumnItemsUseCase extends ContentUseCase<PagingData<ColumnItem>> {
    private long columnId;
    /**
     * Starts with a default request, so compute has a paging request even if setPagingRequest is
     * never called.
     */
    private PagingRequest pagingRequest = new PagingRequest();

    public ColumnItemsUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected PagingData<ColumnItem> compute() throws Throwable {
        return contentService.getColumnItems(columnId, pagingRequest);
    }

    /**
     * Returns the same object that compute passes on, so changing it changes the next page
     * fetched.
     */
    public PagingRequest getPagingRequest() {
        return pagingRequest;
    }

    public ColumnItemsUseCase setColumnId(long columnId) {
        this.columnId = columnId;
        return this;
    }

    public ColumnItemsUseCase setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
        return this;
    }
}
