/*
 * Fetches one page of course units for a resource through the content service. The resource id and
 * paging request are set through chained setters before the task runs. copy builds a second task
 * with the same service, providers and settings.
 */
package com.ximalaya.ting.kid.domain.rx.course;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.recommend.ContentUseCase;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class CourseUnitsTask extends ContentUseCase<PagingData<CourseUnit>> {
    private PagingRequest pagingRequest;
    private ResId resId;

    public CourseUnitsTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
        // Starts with a fresh PagingRequest so that compute has a non-null request even if
        // setPagingRequest is never called.
        this.pagingRequest = new PagingRequest();
    }

    public CourseUnitsTask copy() {
        // The copy first gets its own new PagingRequest, but the setter below replaces it with
        // this task's instance. Both tasks then share one request, so changing its page on either
        // task changes it for both.
        CourseUnitsTask task =  new CourseUnitsTask(contentService, workExecutorProvider, resultSchedulerProvider);
        task.setResId(resId);
        task.setPagingRequest(pagingRequest);
        return task;
    }

    @Override
    protected PagingData<CourseUnit> compute() throws Throwable {
        return contentService.getCourseUnits(resId, pagingRequest);
    }

    public CourseUnitsTask setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
        return this;
    }

    public CourseUnitsTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }
}
