/*
 * Lists the courses of one growth page in a paged grid, or all courses when no pageId above 0 is
 * given. A CourseLoadManager fetches the pages, and the shared callback posts each result back to
 * update the adapter and the list's refresh and load-more state. A refresh or retry swaps in a new
 * manager through loadCourses and asks it for data. Load-more reuses the current manager.
 */
package com.ximalaya.ting.kid.fragment.growth

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.adapter.growth.CourseAdapter
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.account.AgeGroup
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.CourseLoadManager
import com.ximalaya.ting.kid.util.LoadMoreManager
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_growth_type.*

class GrowthTypeFragment : SlideTitleFragment() {

    // Replaced on every refresh or retry; only the current instance has callback attached.
    private var loadMoreManager: CourseLoadManager? = null
    // Set to true by load-more and false by refresh. The callback reads it to decide whether a
    // failure replaces the screen with an error.
    private var isLoadingMore = false
    private var pageId = 0
    private var growthTypeAdapter: CourseAdapter? = null

    private val callback = object : LoadMoreManager.Callback<Course> {
        override fun onError(throwable: Throwable) {
            postTask {
                recyclerView.refreshComplete()
                recyclerView.loadMoreComplete()

                // A failed load-more keeps the courses already shown. Only a failed refresh or
                // retry shows the error state.
                if (!isLoadingMore) {
                    showErrorFor(throwable)
                }
            }
        }

        override fun onSuccess(data: List<Course>) {
            postTask {
                recyclerView.refreshComplete()
                recyclerView.loadMoreComplete()

                // Also true when no manager exists, because the null-safe check then yields null,
                // not true.
                if (loadMoreManager?.isHasMore != true) {
                    recyclerView.setNoMore(true)
                }

                growthTypeAdapter?.setCourses(data)

                showContent()
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_growth_type
    }

    // Uses the selected child's age group. When no child is selected it falls back to the object
    // stored under "stage", which may be null.
    private fun getAgeGroup(): AgeGroup? {
        val child = accountService.getSelectedChild()
        return if (child != null)
            child.ageGroup
        else
            tingApplication.dataStore.getObject("stage") as AgeGroup?
    }

    private fun loadCourses() {
        // Detaching the callback before dropping the old manager keeps its late results from
        // updating this screen.
        loadMoreManager?.setCallback(null)
        loadMoreManager = null

        val ageGroup = getAgeGroup()
        // A missing age group sends 0 for both ids. The last argument is true exactly when pageId
        // is 0 or below.
        val loadMoreManager =
            CourseLoadManager(
                contentService,
                pageId,
                ageGroup?.id ?: 0,
                ageGroup?.newId ?: 0,
                pageId <= 0
            )
        this.loadMoreManager = loadMoreManager

        loadMoreManager.setCallback(callback)
    }

    override fun onRetry() {
        super.onRetry()
        // Loading starts again from a new manager, after which loadMore requests its data.
        showErrorState()
        loadCourses()
        loadMoreManager?.loadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // A missing argument leaves pageId at 0, which selects the all-courses mode.
        pageId = arguments?.getInt("arg.pageId") ?: 0
        Logger2.log(logTag, "onCreate: mPageId = $pageId")
        val pageTitle = arguments?.getString("arg.pageTitle") ?: ""
        //统计信息
        growthTypeAdapter = CourseAdapter(pageTitle, mutableListOf(), { course ->
            TraceReporter.report(
                TraceEventId.GROWTH_COURSE,
                null,
                Pair("origin", pageTitle),
                Pair("id", course.resId.id.toString()),
                Pair("title", course.title)
            )
            // Passes 3 for example classes and 4 otherwise, together with the course's bindId.
            Navigator.openAlbumByType(
                this,
                if (course.isExampleClass) 3 else 4,
                course.resId.bindId
            )
        })
    }


    override fun shouldShowLoading(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the page title argument for a real page. With pageId 0 or below it shows the fixed
        // "全部" title.
        setTitleText(if (pageId > 0) arguments?.getString("arg.pageTitle") else "全部")
        GlideImageLoader.pauseRequestsOnScroll(recyclerView)

        // The grid uses 4 columns on tablets and 3 otherwise.
        val spanCount = if (DeviceUtils.isTablet()) 4 else 3
        recyclerView.apply {
            layoutManager = GridLayoutManager(context, spanCount)
            adapter = growthTypeAdapter
            setLoadingListener(object : XRecyclerView.LoadingListener {
                // A refresh always starts from a new manager, so paging restarts from its first
                // page.
                override fun onRefresh() {
                    isLoadingMore = false
                    loadCourses()
                    loadMoreManager?.loadMore()
                }

                override fun onLoadMore() {
                    // Uses the current manager; nothing is loaded if no refresh or retry has
                    // created one yet.
                    isLoadingMore = true
                    loadMoreManager?.loadMore()
                }
            })
        }
    }


}
