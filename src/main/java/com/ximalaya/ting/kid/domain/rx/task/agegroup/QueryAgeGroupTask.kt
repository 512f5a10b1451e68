/*
 * Looks up the AgeGroup for a birthday through AccountService.queryAgeGroup, using whatever
 * birthday setBirthday last stored.
 */
package com.ximalaya.ting.kid.domain.rx.task.agegroup

import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.AccountService

class QueryAgeGroupTask(
        accountService: AccountService,
        workExecutorProvider: WorkExecutorProvider,
        resultSchedulerProvider: ResultSchedulerProvider
) : AccountUseCase<AgeGroup>(accountService, workExecutorProvider, resultSchedulerProvider) {

    /**
     * Nullable and null by default; a null birthday is passed to queryAgeGroup unchanged.
     */
    private var birthday: String? = null

    override fun compute(): AgeGroup {
        return accountService.queryAgeGroup(birthday)
    }

    /**
     * Returns Unit, so unlike the chained setters in other tasks it must be called as a separate
     * statement.
     */
    fun setBirthday(birthday: String?) {
        this.birthday = birthday
    }
}
