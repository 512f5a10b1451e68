/*
 * Record paging task that fixes the record type to 2, while the album id and paging request come
 * from the fields of RecordPagingTaskBase.
 */
package com.ximalaya.ting.kid.domain.rx.recommend

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.ContentService

class RecordTypeTwoTask(
    contentService: ContentService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : RecordPagingTaskBase(contentService, workExecutorProvider, resultSchedulerProvider) {
    /**
     * RecordPagingTaskBase.compute passes this value to getRecords ahead of albumId and
     * pagingRequest.
     */
    override fun getRecordType(): Int {
        return 2
    }
}
