/*
 * Loads the example subject info for one resource by calling getExampleSubjectInfo with the id
 * given to the chained setResId.
 */
package com.ximalaya.ting.kid.domain.rx.example;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class ExampleSubjectTask extends ExampleContentTask<ExampleSubject> {
    private ResId resId;

    public ExampleSubjectTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected ExampleSubject compute() throws Throwable {
        // Runs with whatever resId holds at that moment, which is null if it was never set. A
        // Throwable from the service is not caught here.
        return contentService.getExampleSubjectInfo(resId);
    }

    public ExampleSubjectTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }
}
