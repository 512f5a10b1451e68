/*
 * Bundles course tab data: a titled, paged list of Course entries, plus plain lists of UserCourse
 * and CourseHotItem entries.
 */
package com.ximalaya.ting.kid.domain.model.course

import com.ximalaya.ting.kid.domain.model.common.paging.PagingData

data class CourseTab(
    val recommendTitle: String,
    val recommendList: PagingData<Course>,
    val babyHistoryList: List<UserCourse>,
    val hotCourseList: List<CourseHotItem>
)
