/*
 * Uploads one example unit item through the content service and yields the ExampleUploadResult it
 * returns. The item is handed in with the chained setUploadItem before the task runs.
 */
package com.ximalaya.ting.kid.domain.rx.example;

import com.ximalaya.ting.kid.domain.model.example.ExampleUploadResult;
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class PostExampleUnitItemTask extends ExampleContentTask<ExampleUploadResult> {
    private ExampleUploadUnitItem uploadItem;

    public PostExampleUnitItemTask(ContentService contentService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(contentService, workExecutorProvider, resultSchedulerProvider);
    }

    @Override
    protected ExampleUploadResult compute() throws Throwable {
        // The item reference is passed as set, and a never-set item goes as null. Service errors
        // propagate out of compute.
        return contentService.postExampleItemInfo(uploadItem);
    }

    public PostExampleUnitItemTask setUploadItem(ExampleUploadUnitItem uploadItem) {
        this.uploadItem = uploadItem;
        return this;
    }
}
