/*
 * Maps the user-courses reply onto domain models. Data holds one page and converts to a PagingData
 * of UserCourse, with each UserCourseWrapper in content converted through its own convert. The
 * item conversion matches CoursesWrapper.RecommendItem field for field, adds studyDays and state,
 * and borrows CoursesWrapper.CourseProduct for the prices. CoursesWrapper.Data also carries these
 * items in babyHistoryList.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.course.Category
import com.ximalaya.ting.kid.domain.model.course.UserCourse

/**
 * One page of the user's courses, finished or still running.
 */
data class UserCoursesWrapper(
    val ret: Int = 0,
    val msg: String? = null,
    val data: Data = Data()
) {

    data class Data(
        val currentPage: Int = 0,
        val pageSize: Int = 0,
        val totalSize: Int = 0,
        val content: List<UserCourseWrapper> = emptyList()
    ) : Convertible<PagingData<UserCourse>> {
        /**
         * PagingInfo takes currentPage, totalSize and pageSize in that order. For example, page 1
         * with size 20 and total 20 gives hasNext false, since 20 is not below 20.
         */
        override fun convert(): PagingData<UserCourse> {
            return PagingData(
                PagingInfo(currentPage, totalSize, pageSize),
                BaseWrapper.bulkConvert(content)
            )
        }
    }

    /**
     * A course of the user: the list item fields plus study days and the completion state (0 not
     * complete, 1 on time, 2 delayed, 3 advanced).
     */
    data class UserCourseWrapper(
        val courseId: Long = 0,
        val albumId: Long = 0,
        val title: String = "",
        val briefIntro: String = "",
        val coverPath: String = "",
        val duration: Int = 0,
        val attendance: Long = 0,
        val price: Long = 0,
        val vipPrice: Long = 0,
        val vipType: Int = 0,
        val categoryId: Long = 0,
        val categoryName: String = "",
        val hasTryout: Boolean = false,
        val type: Int = 0,
        val studyUnitCount: Int = 0,
        val unitCount: Int = 0,
        val studyDays: Int = 0,
        val state: Int = 0,
        val signType: Int = 0,
        val tags: String = ""
    ) : Convertible<UserCourse> {
        /**
         * studyDays and state sit between unitCount and signType in the UserCourse constructor, so
         * this positional order must follow it. The ResId and the prices are built the same way as
         * for a plain course.
         */
        override fun convert(): UserCourse {
            return UserCourse(
                ResId(ResId.RES_TYPE_COURSE, courseId, 0, 0, albumId),
                title, briefIntro, coverPath, duration, attendance,
                CoursesWrapper.CourseProduct(price, vipPrice), vipType,
                Category(categoryId, categoryName), hasTryout, type, studyUnitCount, unitCount,
                studyDays, state, signType, tags
            )
        }
    }
}
