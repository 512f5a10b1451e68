/*
 * Fetches TagDetail through ContentService.queryMetaData. The task takes no inputs, so it can
 * compute as soon as it is built.
 */
package com.ximalaya.ting.kid.domain.rx.recommend

import com.ximalaya.ting.kid.domain.model.search.TagDetail
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.ContentService

class TagDetailTask(
    contentService: ContentService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : ContentUseCase<TagDetail>(contentService, workExecutorProvider, resultSchedulerProvider) {

    /**
     * There is nothing to configure: each run returns whatever queryMetaData yields.
     */
    override fun compute(): TagDetail {
        return contentService.queryMetaData()
    }
}
