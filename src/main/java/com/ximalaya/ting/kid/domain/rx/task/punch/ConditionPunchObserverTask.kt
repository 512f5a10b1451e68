/*
 * Turns AccountService's condition-reached punch callbacks into a stream of values. onStart
 * registers one observer, which posts each reported PunchInfo list through postSuccess, and onStop
 * unregisters it. Values therefore arrive only between onStart and onStop.
 */
package com.ximalaya.ting.kid.domain.rx.task.punch

import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.FlowableUseCase
import com.ximalaya.ting.kid.domain.service.AccountService

class ConditionPunchObserverTask(
    private val accountService: AccountService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : FlowableUseCase<List<PunchInfo>>(workExecutorProvider, resultSchedulerProvider) {

    /**
     * Created once per task, so the same instance goes to both add and remove, and onStop detaches
     * exactly what onStart attached.
     */
    private val conditionReachedObserver =
        AccountService.ConditionReachedPunchInfoObserver { punchInfoList ->
            postSuccess(punchInfoList)
        }

    override fun onStart() {
        registerObserver()
    }

    override fun onStop() {
        accountService.removeConditionReachedPunchInfoObserver(conditionReachedObserver)
    }

    // Removing first keeps the observer from being registered twice.
    private fun registerObserver() {
        accountService.removeConditionReachedPunchInfoObserver(conditionReachedObserver)
        accountService.addConditionReachedPunchInfoObserver(conditionReachedObserver)
    }


}
