/*
 * Performs a punch through AccountService and produces no result, so the AccountTask base delivers
 * Unit.
 */
package com.ximalaya.ting.kid.domain.rx.task.punch

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.AccountService

class PunchTask(
    accountService: AccountService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : AccountTask<Unit>(accountService, workExecutorProvider, resultSchedulerProvider) {

    /**
     * The public override widens compute's visibility so that code outside the class hierarchy can
     * call it directly.
     */
    @Throws(Exception::class)
    public override fun compute() {
        punch()
    }

    /**
     * Kept protected so that subclasses can punch without going through compute.
     */
    protected fun punch() {
        accountService.punch()
    }
}
