/*
 * Base class for use cases backed by the account service. It only stores the service for
 * subclasses and leaves threading, cancelling and result delivery to MaybeUseCase.
 */
package com.ximalaya.ting.kid.domain.rx.task.agegroup;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.service.AccountService;

public abstract class AccountUseCase<R> extends MaybeUseCase<R> {
    protected AccountService accountService;

    public AccountUseCase(AccountService accountService, WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        super(workExecutorProvider, resultSchedulerProvider);
        this.accountService = accountService;
    }
}
