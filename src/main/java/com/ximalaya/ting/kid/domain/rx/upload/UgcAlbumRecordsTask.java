/*
 * Fetches one page of the records in a single album. The album id and a task-owned PagingRequest
 * are kept as fields. compute passes the current page, the page size and the album id, in that
 * order, to queryUgcAlbumRecords.
 */
package com.ximalaya.ting.kid.domain.rx.upload;

import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class UgcAlbumRecordsTask extends ContentUseCase<PagingData<FollowTrack>> {
    private long albumId;
    private PagingRequest pagingRequest;

    public UgcAlbumRecordsTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
        // Created here so that getPagingRequest and compute never see null unless setPagingRequest
        // is later given null.
        this.pagingRequest = new PagingRequest();
    }

    @Override
    protected PagingData<FollowTrack> compute() throws Throwable {
        return contentService.queryUgcAlbumRecords(pagingRequest.getCurPage(), pagingRequest.getPageSize(), albumId);
    }

    public PagingRequest getPagingRequest() {
        // Returns the live request, not a copy, so callers change its page to load further
        // records.
        return pagingRequest;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
    }

}
