/*
 * Reads the current punch state as an Int from AccountService.getPunchState; the task takes no
 * inputs.
 */
package com.ximalaya.ting.kid.domain.rx.task.punch

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.AccountService

class PunchStateTask(
    accountService: AccountService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : AccountTask<Int>(accountService, workExecutorProvider, resultSchedulerProvider) {

    /**
     * Tells Java callers that compute may throw a checked Exception from the service call.
     */
    @Throws(Exception::class)
    override fun compute(): Int {
        return accountService.getPunchState()
    }
}
