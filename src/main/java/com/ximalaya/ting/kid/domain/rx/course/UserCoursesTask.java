/*
 * Fetches one page of a user's courses from the content service, with a flag for expired ones. The
 * user id, the flag and the paging request are set before running. getPagingRequest exposes the
 * live request so that a caller can advance its page between runs.
 */
package com.ximalaya.ting.kid.domain.rx.course;

import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.course.UserCourse;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class UserCoursesTask extends CourseContentTask<PagingData<UserCourse>> {
    private PagingRequest pagingRequest;
    private UserId userId;
    /**
     * Defaults to false and is passed straight to getUserCourses as its third argument.
     */
    private boolean includeExpired;

    public UserCoursesTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
        // Created here so that compute and getPagingRequest have a request before any setter runs.
        pagingRequest = new PagingRequest();
    }

    @Override
    protected PagingData<UserCourse> compute() throws Throwable {
        return contentService.getUserCourses(userId, pagingRequest, includeExpired);
    }

    public PagingRequest getPagingRequest() {
        // Returns the same object that compute reads, not a copy, so edits to it affect the next
        // fetch.
        return pagingRequest;
    }

    public UserCoursesTask setIncludeExpired(boolean includeExpired) {
        this.includeExpired = includeExpired;
        return this;
    }

    public UserCoursesTask setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
        return this;
    }

    public UserCoursesTask setUserId(UserId userId) {
        this.userId = userId;
        return this;
    }
}
