/*
 * Sends a user's quiz answers for a resource to the content service and yields the Quiz.Answers
 * that postAnswers returns. All four inputs are set with chained setters before running, and
 * compute passes them through as they stand.
 */
package com.ximalaya.ting.kid.domain.rx.course;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

import java.util.List;

public class PostQuizAnswersTask extends CourseContentTask<Quiz.Answers> {
    private UserId userId;
    private ResId resId;
    /**
     * Passed unchanged to postAnswers as the third argument, and it stays 0 if setAnswerType is
     * never called.
     */
    private int answerType;
    private List<Quiz.Answers.Answer> answers;

    public PostQuizAnswersTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected Quiz.Answers compute() throws Throwable {
        // Fields that were not set are sent as null, or as 0 for answerType. Any Throwable from
        // the service leaves compute uncaught.
        return contentService.postAnswers(resId, userId, answerType, answers);
    }

    public PostQuizAnswersTask setAnswers(List<Quiz.Answers.Answer> answers) {
        this.answers = answers;
        return this;
    }

    public PostQuizAnswersTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }

    public PostQuizAnswersTask setAnswerType(int answerType) {
        this.answerType = answerType;
        return this;
    }

    public PostQuizAnswersTask setUserId(UserId userId) {
        this.userId = userId;
        return this;
    }
}
