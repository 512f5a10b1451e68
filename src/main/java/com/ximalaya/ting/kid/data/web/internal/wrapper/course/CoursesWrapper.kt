/*
 * Maps the course tab reply onto domain models. The outer class mirrors the reply envelope with
 * ret, msg and data, and every field has a default value. RecommendList turns its page fields and
 * items into a PagingData of Course, converting each RecommendItem through its own convert.
 * babyHistoryList reuses UserCoursesWrapper.UserCourseWrapper. CourseProduct is shared with that
 * file to carry the two prices.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.biz.Product
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.course.Category
import com.ximalaya.ting.kid.domain.model.course.Course

/**
 * Course tab page: recommended courses, the child's courses in progress and the hot course slots.
 */
data class CoursesWrapper(
    val ret: Int = 0,
    val msg: String? = null,
    val data: Data = Data()
) {

    /**
     * Page payload. Only recommendList can convert itself here; babyHistoryList and hotCourseList
     * stay as raw wrapper lists.
     */
    data class Data(
        val courseHomePic: String = "",
        val recommendTitle: String = "",
        val recommendList: RecommendList = RecommendList(),
        val babyHistoryList: List<UserCoursesWrapper.UserCourseWrapper> = emptyList(),
        val hotCourseList: List<CourseHotItemWrapper> = emptyList()
    )

    /**
     * One page of recommended courses.
     */
    data class RecommendList(
        val currentPage: Int = 0,
        val pageSize: Int = 0,
        val totalSize: Int = 0,
        val content: List<RecommendItem> = emptyList()
    ) : Convertible<PagingData<Course>> {
        /**
         * PagingInfo takes currentPage, then totalSize, then pageSize, which is not the field
         * order here. For example, page 2 with size 20 and total 45 gives hasNext true, since 2 *
         * 20 = 40 is below 45.
         */
        override fun convert(): PagingData<Course> {
            return PagingData(
                PagingInfo(currentPage, totalSize, pageSize),
                BaseWrapper.bulkConvert(content)
            )
        }
    }

    /**
     * A course list item. Prices are in hundredths. The course ResId carries the course id as id
     * and the album id as bind id.
     */
    data class RecommendItem(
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
        val signType: Int = 0,
        val tags: String = ""
    ) : Convertible<Course> {
        /**
         * Arguments go to Course in its constructor order. price and vipPrice are wrapped in a
         * CourseProduct, and categoryId and categoryName in a Category. Several neighbouring
         * arguments are ints, so a swapped pair would still compile.
         */
        override fun convert(): Course {
            return Course(
                ResId(ResId.RES_TYPE_COURSE, courseId, 0, 0, albumId),
                title, briefIntro, coverPath, duration, attendance,
                CourseProduct(price, vipPrice), vipType, Category(categoryId, categoryName),
                hasTryout, type, studyUnitCount, unitCount, signType, tags
            )
        }
    }

    /**
     * Minimal Product that holds just the two prices. UserCoursesWrapper also uses it, so a change
     * here alters both conversions.
     */
    data class CourseProduct(
        override val price: Long,
        override val vipPrice: Long
    ) : Product
}
