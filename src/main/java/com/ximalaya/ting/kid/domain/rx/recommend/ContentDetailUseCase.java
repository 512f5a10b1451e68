/*
 * Loads the detail content for a resource id from the content service, run as a MaybeUseCase on
 * the work executor.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.content.Content;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class ContentDetailUseCase extends ContentUseCase<Content> {
    private ResId resId;

    public ContentDetailUseCase(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    /**
     * Builds a new instance with the same service, providers and resource id. It keeps its own
     * subscription, so the copy runs on its own, and cancelling one instance does not dispose the
     * other's run.
     */
    public ContentDetailUseCase copy() {
        ContentDetailUseCase useCase = new ContentDetailUseCase(contentService, workExecutorProvider, resultSchedulerProvider);
        useCase.setResId(resId);
        return useCase;
    }

    @Override
    protected Content compute() throws Throwable {
        return contentService.getContent(resId);
    }

    public ContentDetailUseCase setResId(ResId resId) {
        this.resId = resId;
        return this;
    }
}
