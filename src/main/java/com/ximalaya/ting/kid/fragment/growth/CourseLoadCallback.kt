/*
 * Completion handler for a user-course reload: it stops the refresh indicator, then passes the
 * courses, possibly null, to the fragment's head adapter and redraws the list.
 */
package com.ximalaya.ting.kid.fragment.growth

import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView

internal class CourseLoadCallback(private val recyclerView: XRecyclerView,
                                 private val fragment: GrowthFragment) : (List<UserCourse>?) -> Unit {

    override fun invoke(courses: List<UserCourse>?) {
        recyclerView.refreshComplete()
        fragment.growthAdapter?.updateCourses(courses)
        fragment.view?.findViewById<XRecyclerView>(R.id.rvGrowthContent)?.adapter?.notifyDataSetChanged() //更新数据之后刷新列表
    }
}
