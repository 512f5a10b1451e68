/*
 * Loads the info of one example unit item by resource id through getExampleItemInfo. setResId
 * returns the task so it can be chained before the task runs.
 */
package com.ximalaya.ting.kid.domain.rx.example;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class ExampleUnitItemTask extends ExampleContentTask<ExampleUnitItem> {
    private ResId resId;

    public ExampleUnitItemTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected ExampleUnitItem compute() throws Throwable {
        // The id is read at run time, so calling setResId again before a later run changes which
        // item is fetched.
        return contentService.getExampleItemInfo(resId);
    }

    public ExampleUnitItemTask setResId(ResId resId) {
        this.resId = resId;
        return this;
    }
}
