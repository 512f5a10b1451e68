/*
 * Fetches one page of the records that queryRecordsNotInMyAlbums returns. Paging state lives in a
 * PagingRequest that the task creates itself, and compute unpacks it into a page number and a page
 * size on each run.
 */
package com.ximalaya.ting.kid.domain.rx.upload;

import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class RecordsNotInMyAlbumsTask extends ContentUseCase<PagingData<FollowTrack>> {
    private PagingRequest pagingRequest;

    public RecordsNotInMyAlbumsTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
        this.pagingRequest = new PagingRequest();
    }

    @Override
    protected PagingData<FollowTrack> compute() throws Throwable {
        // Page and size are read from the request on every run. Advancing the object returned by
        // getPagingRequest therefore moves the next fetch to the next page.
        return contentService.queryRecordsNotInMyAlbums(pagingRequest.getCurPage(), pagingRequest.getPageSize());
    }

    public PagingRequest getPagingRequest() {
        return pagingRequest;
    }

    public void setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
    }
}
