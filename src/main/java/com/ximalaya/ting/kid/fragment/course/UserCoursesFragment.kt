/*
 * Lists the user's courses for one tab, ongoing or completed, as chosen by the flag that
 * newInstance puts into the arguments. Both onRetry and loadMore go through the injected
 * UserCoursesTask, which holds the user id, the expiry option and the paging request. onRetry
 * resets the task to page 1 and either builds a new adapter or shows the empty view. loadMore
 * advances the page and appends rows to that adapter. onDestroyView stops the task.
 */
package com.ximalaya.ting.kid.fragment.course

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jaltalor.platform.utils.AppPreferences
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.rx.course.UserCoursesTask
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import javax.inject.Inject

class UserCoursesFragment : CourseListFragment() {

    companion object {
        /**
         * Factory for the two tab kinds; the flag is stored under arg.is_ongoing, where isOngoing
         * reads it back.
         */
        fun newInstance(isOngoing: Boolean): UserCoursesFragment {
            val userCoursesFragment = UserCoursesFragment()
            userCoursesFragment.arguments = Bundle().apply { putBoolean("arg.is_ongoing", isOngoing) }
            return userCoursesFragment
        }
    }

    // Read from the arguments, so a tab the pager restores keeps its kind.
    private val isOngoing: Boolean
        get() = arguments?.getBoolean("arg.is_ongoing") ?: false

    /**
     * Returns true, which onRetry passes to setHideHeader, so the adapter hides its header on
     * these tabs.
     */
    override fun isAllLoaded(): Boolean {
        return true
    }

    /**
     * The user id is set again on every call, and the task's page is advanced before execute, for
     * example curPage 1 becomes 2 for this request.
     */
    override fun loadMore() {
        getUserCourse.setUserId(getUserId())
        val pagingRequest = getUserCourse.pagingRequest
        getUserCourse.pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage + 1)
        getUserCourse.execute({ data ->
            val recyclerView = view?.findViewById<XRecyclerView>(R.id.recyclerView)
            val adapter = recyclerView?.adapter as CourseListAdapter
            // Rows are added to the adapter that onRetry installed.
            adapter.addUserCourses(data.data)
            recyclerView?.loadMoreComplete()
            recyclerView?.setNoMore(!data.pagingInfo.hasNext())
            Logger2.info(logTag, data.toString())
        }, { e ->
            val recyclerView = view?.findViewById<XRecyclerView>(R.id.recyclerView)
            recyclerView?.loadMoreComplete()
            showToastFromRes(com.miroria.pad.tingkid.R.string.tips_loading_error)
            // Roll back the page so the next load retries it
            getUserCourse.pagingRequest =
                getUserCourse.pagingRequest.copy(curPage = getUserCourse.pagingRequest.curPage - 1)
            Logger2.error(logTag, e)
        })
    }

    override fun onRetry() {
        getUserCourse.setUserId(getUserId())
        // The isOngoing flag is passed as the task's include-expired option.
        getUserCourse.setIncludeExpired(isOngoing)
        val pagingRequest = getUserCourse.pagingRequest
        // A refresh restarts at page 1, so the next loadMore requests page 2.
        getUserCourse.pagingRequest = pagingRequest.copy(curPage = 1)
        getUserCourse.execute({ data ->
            postTask(Runnable {
                // An empty first page hides the list and shows the empty view with the message for
                // this tab. The adapter below is still built and attached.
                if (data.data.isEmpty()) {
                    view?.findViewById<XRecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.txtEmpty)?.setText(
                        if (isOngoing) com.miroria.pad.tingkid.R.string.tips_no_ongoing_course
                        else com.miroria.pad.tingkid.R.string.tips_no_complete_course
                    )
                    view?.findViewById<RelativeLayout>(R.id.emptyView)?.visibility = View.VISIBLE
                }
                showContent()
                val recyclerView = view?.findViewById<XRecyclerView>(R.id.recyclerView)
                recyclerView?.refreshComplete()
                recyclerView?.setNoMore(!data.pagingInfo.hasNext())

                // A new adapter on each refresh discards rows appended by earlier loadMore calls.
                val adapter = CourseListAdapter(activity, this)
                adapter.setHideHeader(isAllLoaded())
                adapter.setPlaying(accountService.isCurrentAccountVip)
                // Keeps every course when the old-course preference is on, otherwise only example
                // classes.
                adapter.setUserCourses(data.data.filter { AppPreferences.getDefault().isShowOldCourse || it.isExampleClass })
                recyclerView?.adapter = adapter
                Logger2.info(logTag, data.toString())
            })
        }, { e ->
            val recyclerView = view?.findViewById<XRecyclerView>(R.id.recyclerView)
            recyclerView?.refreshComplete()
            // A refresh failure goes to showErrorFor, whereas a loadMore failure only shows a
            // toast.
            showErrorFor(e)
            Logger2.error(logTag, e)
        }
        )
    }

    /**
     * The pageId joins the tab kind with the child id, for example course_learning42 for child 42
     * on the ongoing tab; with no selected child only the kind remains.
     */
    override fun getCurPage2(): Event.Page {
        val page = Event.Page()
        page.page = "me-course"
        page.pageId =
            (if (isOngoing) "course_learning" else "course_finished") + (accountService.selectedChild?.id ?: "")
        return page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tingApplication.appComponent.inject(this)
    }

    override fun onDestroyView() {
        // Stops the task before the base class tears down the view.
        getUserCourse.stop()
        super.onDestroyView()
    }

    /**
     * Injected in onCreate and used by onRetry, loadMore and onDestroyView; the task itself holds
     * the paging state across calls.
     */
    @Inject
    lateinit var getUserCourse: UserCoursesTask

    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_user_courses
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isChildFragment(): Boolean {
        return true
    }

    override fun isFloatingBarEnabled(): Boolean {
        return false
    }
}
