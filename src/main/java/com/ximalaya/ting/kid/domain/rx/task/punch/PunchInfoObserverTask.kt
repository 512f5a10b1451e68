/*
 * Streams PunchInfo updates for one entry id from AccountService. One listener forwards changes
 * through postSuccess and failures through postError. Registration is keyed by entryId: onStart
 * registers the listener, onStop removes it, and setEntryId moves it to a new id.
 */
package com.ximalaya.ting.kid.domain.rx.task.punch

import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.FlowableUseCase
import com.ximalaya.ting.kid.domain.service.AccountService

class PunchInfoObserverTask(
    private val accountService: AccountService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : FlowableUseCase<PunchInfo>(workExecutorProvider, resultSchedulerProvider) {

    /**
     * Defaults to 0. The add and remove calls both use this value, so it must match the id the
     * listener was registered under.
     */
    private var entryId = 0L

    /**
     * Kept as one instance so that every add and remove call refers to the same listener.
     */
    private val listener: AccountService.PunchInfoObserver = object :
        AccountService.PunchInfoObserver {
        override fun onError(throwable: Throwable) {
            postError(throwable)
        }

        override fun onPunchInfoChanged(punchInfo: PunchInfo) {
            postSuccess(punchInfo)
        }

    }

    override fun onStart() {
        registerObserver()
    }

    override fun onStop() {
        accountService.removePunchInfoObserver(entryId, listener)
    }

    private fun registerObserver() {
        accountService.removePunchInfoObserver(entryId, listener)
        accountService.addPunchInfoObserver(entryId, listener)
    }

    /**
     * Removes the registration under the old id before overwriting the id; otherwise that
     * registration would be left behind. For example, changing from 0 to 42 calls remove(0), then
     * remove(42) and add(42). The listener is registered right away, whether or not onStart has
     * run.
     */
    fun setEntryId(entryId: Long) {
        accountService.removePunchInfoObserver(this.entryId, listener)
        this.entryId = entryId
        registerObserver()
    }
}
