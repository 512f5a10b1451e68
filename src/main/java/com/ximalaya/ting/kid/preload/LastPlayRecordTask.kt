/*
 * Loads the selected child's play record for one album and keeps the outcome in companion state
 * shared by every instance. Other code can then read it through getRecordForAlbum without running
 * the task again. start runs the inherited execute with the task's own callbacks. Success stores
 * the record and failure stores NONE, and both remember the album id. Calling execute with
 * consumers throws.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import com.ximalaya.ting.kid.domain.service.AccountService
import io.reactivex.functions.Consumer

class LastPlayRecordTask (private val accountService:AccountService,
                          workExecutorProvider: WorkExecutorProvider,
                          resultSchedulerProvider: ResultSchedulerProvider)
    : MaybeUseCase<PlayRecord>(workExecutorProvider,resultSchedulerProvider) {

    var albumId: Long = 0 //专辑Id

    companion object{
        @JvmStatic
        private var lastAlbumId: Long = 0

        @JvmStatic
        val NONE: PlayRecord = PlayRecord.createBuilder().build()

        /**
         * Holds NONE until a load finishes, and a later load for any album overwrites it.
         */
        @JvmStatic
        private var currentRecord: PlayRecord = NONE

        // Returns the last loaded record only if it belongs to the given album and is not NONE
        @JvmStatic
        fun getRecordForAlbum(albumId: Long): PlayRecord? {
            // Example: after a load for album 7 returns a record, asking for 7 yields that record
            // and asking for 8 yields null. After a failed load for 7, asking for 7 yields null.
            return if (lastAlbumId != albumId) null else (if (currentRecord != NONE) currentRecord else null)
        }

    }

    override fun compute(): PlayRecord {
        val userDataService = accountService.getUserDataService(accountService.selectedChild)
        return userDataService.getPlayRecord(albumId)
    }

    private fun onRecordLoaded(record: PlayRecord?) {
        lastAlbumId = albumId
        currentRecord = if (record != null) record else NONE
    }

    private fun onRecordLoadFailed(e: Throwable) {
        lastAlbumId = albumId
        currentRecord = NONE
    }

    override fun start() {
        super.execute(this::onRecordLoaded, this::onRecordLoadFailed)
    }

    override fun execute(successConsumer: Consumer<in PlayRecord?>?, errorConsumer: Consumer<Throwable?>?) {
        throw UnsupportedOperationException("use execute() with none parameters version instead.")
    }

}
