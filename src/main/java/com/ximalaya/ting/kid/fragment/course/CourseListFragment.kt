/*
 * Base screen for course lists shown as a grid of 2 columns, or 3 on tablets. Course cells take
 * one column and every other row spans the full width. Subclasses supply paging through loadMore
 * and isAllLoaded, and XRecyclerView's pull-to-refresh is wired to onRetry. The fragment is also
 * the click target for the adapter's course rows, hot-word rows and header action. Each click is
 * logged as an event before navigating to an album, a schema action or the course home.
 */
package com.ximalaya.ting.kid.fragment.course

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import com.ximalaya.ting.kid.domain.model.account.UserId
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.domain.model.course.CourseHotItem
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.fragment.FloatingBarFragment
import com.ximalaya.ting.kid.network.SchemaController
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.course.HotWordItemView
import com.ximalaya.ting.kid.widget.course.UserCoursesHeader
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView

abstract class CourseListFragment : FloatingBarFragment(), UserCoursesHeader.OnUserCoursesHeaderActionListener,
        OnCourseClickListener, HotWordItemView.OnCourseHotWordClickListener {

    /**
     * Evaluated on first access of spanCount, so the tablet check runs once.
     */
    private val spanCountSupplier = lazy { if (DeviceUtils.isTablet()) 3 else 2 }

    private val loadingListener = object : XRecyclerView.LoadingListener {
        override fun onRefresh() {
            this@CourseListFragment.onRetry()
        }

        override fun onLoadMore() {
            this@CourseListFragment.loadMore()
        }
    }

    /**
     * Looked up by id on every access, so it is null before the view exists or after it is
     * destroyed.
     */
    private val recyclerView: XRecyclerView?
        get() = view?.findViewById(R.id.recyclerView)

    abstract fun loadMore()

    abstract fun isAllLoaded(): Boolean

    /**
     * A stored "stage" object takes priority over the selected child's age group; if the stored
     * object is not an AgeGroup, the cast throws.
     */
    protected fun getAgeGroup(): AgeGroup? {
        return (dataStore.getObject("stage") ?: accountService.selectedChild?.ageGroup) as AgeGroup?
    }

    /**
     * Needs both a current account and a selected child; if either is missing, the result is null.
     */
    protected fun getUserId(): UserId? {
        val account = accountService.currentAccount
        val child = accountService.selectedChild
        return if (null == account || null == child) null else UserId(
            account.id, child.id
        )
    }

    val spanCount by spanCountSupplier

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = GridLayoutManager(activity, spanCount)
        recyclerView!!.layoutManager = layoutManager
        // Course and user-course rows fill one cell, and all other rows span the whole width; with
        // no adapter the type is null, so the row spans.
        recyclerView!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = recyclerView?.adapter?.getItemViewType(position)
                return when (itemViewType) {
                    CourseListAdapter.VIEW_TYPE_COURSE,
                    CourseListAdapter.VIEW_TYPE_USER_COURSE -> 1
                    else -> spanCount
                }
            }

        })

        recyclerView!!.setLoadingListener(loadingListener)
        // Footer texts are set only when more pages remain.
        if (!isAllLoaded()) {
            recyclerView!!.setFooterViewText(
                resources.getString(com.miroria.pad.tingkid.R.string.listview_loading),
                resources.getString(com.miroria.pad.tingkid.R.string.tips_no_more_courses)
            )
        }
    }

    override fun onCourseClick(course: Course) {
        val item = Event.Item()
        item.setItem(ITEM)
        item.setItemId(course.resId.id.toString())
        // A user course is logged as me-course only inside RecommendCoursesFragment and as
        // learning_course elsewhere; a plain course is logged as recommend_course.
        item.setModule(if (course is UserCourse) if (this is RecommendCoursesFragment) USER_COURSE_MODULE else COURSE_MODULE else RECOMMEND_COURSE_MODULE)
        createClickEvent(item).apply {
            if (course is UserCourse) {
                // The logged position is the 1-based index within the course's own list, so a
                // course missing from that list is logged as 0.
                setCurItemPosition((recyclerView!!.adapter as CourseListAdapter)
                    .getUserCoursePosition(course)
                    .toInt() + 1)
            } else {
                setCurItemPosition((recyclerView!!.adapter as CourseListAdapter)
                    .getCoursePosition(course)
                    .toInt() + 1)
            }
        }.send()
        // Example classes open through a separate album route; both routes use the course's bound
        // id.
        if (course.isExampleClass) {
            Navigator.openExampleAlbum(this, course.resId.bindId)
        } else {
            Navigator.openAlbumDefault(this, course.resId.bindId)
        }
    }

    /**
     * The event is sent before the jump and carries the position supplied by the hot-word row,
     * plus the item's type and id.
     */
    override fun onHotWordClick(position: Int, hotWordItem: CourseHotItem) {

        val item = Event.Item()
        item.setModule(HOT_COURSE_MODULE)
        item.setItem(ITEM)
        item.setItemId(hotWordItem.dataTypeId.toString())
        item.setItemType(hotWordItem.dataType)
        item.setItemPosition(position)
        sendClickEvent(item)

        SchemaController.jump(activity, hotWordItem.action)
    }

    /**
     * Logs the header's "More" action first, then opens the course home.
     */
    override fun onMoreClick() {
        val item = Event.Item()
        item.setModule(USER_COURSE_MODULE)
        item.setItem("More")
        item.setItemId(ITEM_ID)

        sendClickEvent(item)

        Navigator.openCourseHome(activity)
    }

    companion object {
        private const val ITEM = "course"
        private const val ITEM_ID = "course_id"
        private const val COURSE_MODULE = "learning_course"
        private const val USER_COURSE_MODULE = "me-course"
        private const val RECOMMEND_COURSE_MODULE = "recommend_course"
        const val HOT_COURSE_MODULE = "hot-course"
    }
}
