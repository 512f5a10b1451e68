/*
 * Builds a task that asks ContentService.queryUnits for an ExampleClass, using an album id and a
 * unit id list. Both values sit in mutable fields that a chained setter fills, so
 * setAlbumAndUnitIds must run before compute for the query to use them.
 */
package com.ximalaya.ting.kid.domain.rx.example

import com.ximalaya.ting.kid.domain.model.example.ExampleClass
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.service.ContentService

class ExampleClassTask(
    contentService: ContentService,
    workExecutorProvider: WorkExecutorProvider,
    resultSchedulerProvider: ResultSchedulerProvider
) : ExampleContentTask<ExampleClass>(
    contentService, workExecutorProvider, resultSchedulerProvider) {
    /**
     * Stays null, and albumId stays -1, until setAlbumAndUnitIds runs; compute forwards both
     * unchanged.
     */
    private var unitIds: List<Long>? = null
    private var albumId: Long = -1

    override fun compute(): ExampleClass {
       return contentService.queryUnits(albumId, unitIds)
    }

    fun setAlbumAndUnitIds(
        albumId: Long,
        unitIds: List<Long>
    ): ExampleClassTask{
        this.albumId = albumId
        this.unitIds = unitIds

        return this
    }
}
