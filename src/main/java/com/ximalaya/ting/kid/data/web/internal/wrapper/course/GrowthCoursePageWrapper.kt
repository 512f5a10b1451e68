/*
 * Turns a paged course-section response into a GrowthCoursePage: the paging fields are copied
 * across, and the courses of all sections are flattened into one list and then converted.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.course.GrowthCoursePage

class GrowthCoursePageWrapper : BaseWrapper<GrowthCoursePageWrapper.Data>(), Convertible<GrowthCoursePage> {

    data class Data(
        val currentPage: Int,
        val pageSize: Int,
        val totalSize: Int,
        val isLast: Boolean,
        val content: List<Content> = emptyList()
    )

    data class Content(
        val title: String = "",
        val hasMore: Boolean = false,
        val courses: List<CoursesWrapper.RecommendItem>? = emptyList()
    )

    override fun convert(): GrowthCoursePage {
        val growthCoursePage = GrowthCoursePage(data.currentPage, data.pageSize, data.totalSize, data.isLast)
        val contentList = data.content
        /**
         * Returning early here matters because reduce throws on an empty collection; in that case
         * the page keeps its default courses.
         */
        if (contentList.isEmpty()) {
            return growthCoursePage
        }

        /**
         * Null course lists become empty, and empty ones become fresh ArrayLists; reduce then
         * appends every later list into the first one, so sections [a,b], null, [c] give [a,b,c].
         */
        val courseWrapperList = contentList
            .map { it.courses ?: emptyList() }
            .map {
                if (it.isEmpty()) {
                    ArrayList<CoursesWrapper.RecommendItem>()
                } else {
                    it
                }
            }
            .reduce { acc, list ->
                if (list.isNotEmpty()) {
                    // The first list collects the courses of all sections
                    (acc as MutableList<CoursesWrapper.RecommendItem>).addAll(list)
                }
                acc
            }

        courseWrapperList
            ?.let {
                // The flattened items go through BaseWrapper.bulkConvert before being set as the
                // page's courses.
                growthCoursePage.courses = BaseWrapper.bulkConvert(it)
            }

        return growthCoursePage
    }
}
