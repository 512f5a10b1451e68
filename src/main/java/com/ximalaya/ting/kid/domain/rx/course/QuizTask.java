/*
 * Loads the quiz for one resource from the content service, using the resource id supplied through
 * the chained setResId before the task runs.
 */
package com.ximalaya.ting.kid.domain.rx.course;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class QuizTask extends CourseContentTask<Quiz> {
    private ResId resId;

    public QuizTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Quiz compute() throws Throwable {
        // resId is null until setResId is called, and it is read at run time, so a later setResId
        // changes which quiz a later run loads.
        return contentService.getQuiz(resId);
    }

    public QuizTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }
}
