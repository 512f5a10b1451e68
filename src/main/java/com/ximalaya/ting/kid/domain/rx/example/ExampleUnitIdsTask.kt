/*
 * Fetches the ExampleUnit list for one album through ContentService.queryUnitIds. Callers set the
 * album with setAlbumId first; otherwise compute queries with the default 0.
 */
package com.ximalaya.ting.kid.domain.rx.example

import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.ContentService

class ExampleUnitIdsTask(
    contentService: ContentService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : ExampleContentTask<List<ExampleUnit>>(contentService, workExecutorProvider, resultSchedulerProvider) {

    private var albumId = 0L

    override fun compute(): List<ExampleUnit> {
        return contentService.queryUnitIds(albumId)
    }

    /**
     * apply hands back this task, so further calls can be chained right after setting the id.
     */
    fun setAlbumId(albumId: Long) = apply {
        this.albumId = albumId
    }
}
