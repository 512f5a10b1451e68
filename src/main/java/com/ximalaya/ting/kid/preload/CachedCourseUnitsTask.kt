/*
 * Serves one page of course units and prefers a preloaded copy. compute builds a key from resId
 * and pagingRequest and looks it up in the shared CourseUnitsCache, which PreloadCourseUnitsTask
 * fills. It fetches from CourseUnitRepository only on a miss. Both lateinit fields must be set
 * before the task runs.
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

class CachedCourseUnitsTask(workExecutorProvider:WorkExecutorProvider,
                            resultSchedulerProvider:ResultSchedulerProvider)
 : MaybeUseCase<PagingData<CourseUnit>>(workExecutorProvider,resultSchedulerProvider) {

    lateinit var resId: ResId //课程 id
    lateinit var pagingRequest: PagingRequest //分页请求数据对象


    override fun compute(): PagingData<CourseUnit> {

        //检查缓存是否已存在,有直接返回
        val preloadCourseUnitKey = PreloadCourseUnitKey(resId, pagingRequest)
        Logger2.log("PreloadCourseUnits", "preloadCourseUnitKey: $preloadCourseUnitKey")
        // This lookup only decides whether to log a hit. The returned value comes from a second
        // lookup, so an entry that drops out in between falls back to the repository.
        if (CourseUnitsCache.getInstance().get(preloadCourseUnitKey) != null) {
            Logger2.log("PreloadCourseUnits", "cache hits!!!")
        }

        return CourseUnitsCache.getInstance().get(preloadCourseUnitKey)
            ?: CourseUnitRepository.getInstance().fetchCourseUnits(resId, pagingRequest)
    }
}
