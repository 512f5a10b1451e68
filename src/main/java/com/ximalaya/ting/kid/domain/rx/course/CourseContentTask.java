/*
 * Base class for the course tasks. It holds the content service that each subclass's compute
 * override calls, and it passes the work executor and result scheduler providers up to
 * MaybeUseCase unchanged.
 */
package com.ximalaya.ting.kid.domain.rx.course;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public abstract class CourseContentTask<R> extends MaybeUseCase<R> {

    protected ContentService contentService;

    public CourseContentTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
        this.contentService = contentService;
    }
}
