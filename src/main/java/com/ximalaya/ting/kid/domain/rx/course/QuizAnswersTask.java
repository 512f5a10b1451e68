/*
 * Loads the stored quiz answers for one resource and one user from the content service. setResId
 * and setUserId return the task, so both can be chained before it runs.
 */
package com.ximalaya.ting.kid.domain.rx.course;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class QuizAnswersTask extends CourseContentTask<Quiz.Answers> {
    private UserId userId;
    private ResId resId;

    public QuizAnswersTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Quiz.Answers compute() throws Throwable {
        // Both ids go to getAnswers as set, or as null if a setter was skipped. Any Throwable the
        // service throws leaves compute uncaught.
        return contentService.getAnswers(resId, userId);
    }

    public QuizAnswersTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }

    public QuizAnswersTask setUserId(UserId userId) {
        this.userId = userId;
        return this;
    }
}
