/*
 * Fetches a page of course units from CourseUnitRepository and, on success, stores it in
 * CourseUnitsCache so that CachedCourseUnitsTask can return it without another fetch. start logs
 * the key and runs the inherited execute with the private callbacks. Failures are only logged and
 * nothing is cached. Calling execute with consumers throws, so start is the entry point.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest
import com.ximalaya.ting.kid.domain.model.course.CourseUnit
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import com.ximalaya.ting.kid.preload.repository.CourseUnitRepository
import io.reactivex.functions.Consumer

class PreloadCourseUnitsTask(workExecutorProvider:WorkExecutorProvider,
                             resultSchedulerProvider:ResultSchedulerProvider)
    : MaybeUseCase<PagingData<CourseUnit>>(workExecutorProvider,resultSchedulerProvider) {

    lateinit var resId: ResId //课程 id
    lateinit var pagingRequest: PagingRequest //分页请求数据对象

    override fun compute(): PagingData<CourseUnit> {
       return CourseUnitRepository.getInstance().fetchCourseUnits(resId, pagingRequest)
    }

    private fun onPreloadSuccess(data: PagingData<CourseUnit>) {
        Logger2.log("PreloadCourseUnits", "preload success: $data")
        // The key is rebuilt from the fields as they are when this callback runs. resId and
        // pagingRequest must stay unchanged until then, or the page is stored under a different
        // key.
        CourseUnitsCache.getInstance().put(PreloadCourseUnitKey(resId, pagingRequest), data)
    }

    private fun onPreloadFailure(e: Throwable) {
        Logger2.log("PreloadCourseUnits", "preload failure: $e")
    }

     override fun start() {
         Logger2.log("PreloadCourseUnits", "preload:" + PreloadCourseUnitKey(resId, pagingRequest))

         super.execute(this::onPreloadSuccess, this::onPreloadFailure)
    }

    override fun execute(successConsumer: Consumer<in PagingData<CourseUnit>>?, errorConsumer: Consumer<Throwable>?) {
        throw UnsupportedOperationException("use execute() with none parameters version instead.")
    }

}
