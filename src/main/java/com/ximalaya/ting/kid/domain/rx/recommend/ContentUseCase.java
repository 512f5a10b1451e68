/*
 * Base class for use cases that read from the content service. It only stores the service for
 * subclasses, whose compute methods call it while MaybeUseCase handles threading, cancelling and
 * delivery.
 */
package com.ximalaya.ting.kid.domain.rx.recommend;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public abstract class ContentUseCase<R> extends MaybeUseCase<R> {
    protected ContentService contentService;

    public ContentUseCase(ContentService service, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
        this.contentService = service;
    }
}
