/*
 * Fetches the PunchInfo for one entry id through AccountService.getPunchInfo. Call setEntryId
 * before compute; otherwise the query uses 0.
 */
package com.ximalaya.ting.kid.domain.rx.task.punch

import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import com.ximalaya.ting.kid.domain.service.AccountService

class PunchInfoTask(
    private val accountService: AccountService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) :
    MaybeUseCase<PunchInfo>(workExecutorProvider, resultSchedulerProvider) {

    private var entryId = 0L

    override fun compute(): PunchInfo {
        return accountService.getPunchInfo(entryId)
    }

    /**
     * Returns Unit, so it is called as a separate statement rather than chained.
     */
    fun setEntryId(entryId: Long) {
        this.entryId = entryId
    }
}
