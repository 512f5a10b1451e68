/*
 * Process-wide ExpiringCache of preloaded course unit pages, created with 20 as maxSize and 5000
 * as ttl and shared through getInstance by the preload and cached course unit tasks.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.course.CourseUnit

  class CourseUnitsCache private constructor(
    maxSize: Int, ttl: Long) : ExpiringCache<PreloadCourseUnitKey, PagingData<CourseUnit>>(maxSize, ttl) {

    companion object{
        @JvmStatic
        private val instance=CourseUnitsCache(20,5000)

        @JvmStatic
        fun getInstance():CourseUnitsCache{
            return instance
        }
    }
}
