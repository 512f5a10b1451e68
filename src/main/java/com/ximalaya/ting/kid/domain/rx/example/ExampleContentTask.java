/*
 * Base class for the example tasks, built the same way as the course base. It keeps the content
 * service for the subclasses' compute overrides and forwards the two scheduling providers to
 * MaybeUseCase.
 */
package com.ximalaya.ting.kid.domain.rx.example;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public abstract class ExampleContentTask<R> extends MaybeUseCase<R> {

    protected ContentService contentService;

    public ExampleContentTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
        this.contentService = contentService;
    }
}
