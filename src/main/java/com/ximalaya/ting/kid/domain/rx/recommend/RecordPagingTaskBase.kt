/*
 * Shared base for record paging tasks: compute asks ContentService.getRecords for one page by
 * combining the subclass's record type with the albumId and pagingRequest fields. Subclasses only
 * choose the type, and callers assign the two public fields directly before the task computes.
 */
package com.ximalaya.ting.kid.domain.rx.recommend

import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest
import com.ximalaya.ting.kid.domain.model.record.RecordAlbumPagingData
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.ContentService

abstract class RecordPagingTaskBase(
    contentService: ContentService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : ContentUseCase<RecordAlbumPagingData>(contentService, workExecutorProvider, resultSchedulerProvider) {
    var albumId = 0L
    /**
     * Each task starts with its own default PagingRequest; assign a different one to ask for
     * another page.
     */
    var pagingRequest = PagingRequest()

    override fun compute(): RecordAlbumPagingData {
        return contentService.getRecords(
            getRecordType(),
            albumId,
            pagingRequest
        )
    }

    abstract fun getRecordType(): Int

}
