/*
 * Fetches a page of tracks for a resource id through the content service, on the work executor
 * given to MaybeUseCase.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class TracksUseCase extends ContentUseCase<PagingData<Track>> {
    private ResId resId;
    /**
     * Default request, used until setPagingRequest replaces it.
     */
    private PagingRequest pagingRequest = new PagingRequest();

    public TracksUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    /**
     * Creates a separate instance with its own subscription but the same resource id and the same
     * PagingRequest object, so paging changes made through either instance are seen by both.
     */
    public TracksUseCase copy(){
        TracksUseCase useCase = new TracksUseCase(contentService,workExecutorProvider,resultSchedulerProvider);
        useCase.setResId(resId);
        useCase.setPagingRequest(pagingRequest);
        return useCase;
    }

    @Override
    protected PagingData<Track> compute() throws Throwable {
        return contentService.getTracks(resId, pagingRequest);
    }

    public TracksUseCase setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
        return this;
    }

    /**
     * Returns this, so it can be chained with setPagingRequest before execute.
     */
    public TracksUseCase setResId(ResId resId) {
        this.resId = resId;
        return this;
    }

}
