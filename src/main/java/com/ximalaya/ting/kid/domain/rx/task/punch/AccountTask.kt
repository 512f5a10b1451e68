/*
 * Abstract MaybeUseCase base that holds an AccountService for its subclasses. R: Any keeps result
 * types non-null, and subclasses only implement compute.
 */
package com.ximalaya.ting.kid.domain.rx.task.punch

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import com.ximalaya.ting.kid.domain.service.AccountService

abstract class AccountTask<R: Any>(
    protected val accountService: AccountService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : MaybeUseCase<R>(workExecutorProvider, resultSchedulerProvider)
