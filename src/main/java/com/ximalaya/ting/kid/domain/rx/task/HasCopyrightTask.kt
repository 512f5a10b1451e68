package com.ximalaya.ting.kid.domain.rx.task

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.CopyrightService

class HasCopyrightTask(
        private val copyrightService: CopyrightService,
        workExecutorProvider: WorkExecutorProvider,
        resultSchedulerProvider: ResultSchedulerProvider
) : MaybeUseCase<CopyrightService.CheckResult>(workExecutorProvider, resultSchedulerProvider) {

    /**
     * Declared lateinit, so computing before setResIds throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resIds: Set<ResId>

    override fun compute(): CopyrightService.CheckResult {
        return copyrightService.hasCopyright(resIds)
    }

    /**
     * Returns this, so setting the ids can be chained with other calls.
     */
    fun setResIds(resIds: Set<ResId>): HasCopyrightTask {
        this.resIds = resIds
        return this
    }

}
