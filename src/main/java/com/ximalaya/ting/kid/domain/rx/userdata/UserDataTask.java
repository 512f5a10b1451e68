/*
 * Base for use cases that act on one UserDataService. Unlike the scene tasks, the service is not a
 * constructor argument. It is injected afterwards through setUserDataService, which returns this
 * so the call can be chained.
 */
package com.ximalaya.ting.kid.domain.rx.userdata;

import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.UserDataService;

public abstract class UserDataTask<R> extends MaybeUseCase<R> {

    /**
     * Null until setUserDataService is called; subclasses use it directly in compute.
     */
    protected UserDataService userDataService;

    public UserDataTask(WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
    }

    public UserDataTask<R> setUserDataService(UserDataService userDataService) {
        this.userDataService = userDataService;
        return this;
    }
}
