/*
 * Shows one growth card, made of a titled header with an icon, a grid of courses loaded through a
 * CourseLoadManager, and a more link. bind stores the card and manager and calls loadData.
 * loadData either shows a list cached under the manager's cacheKey or shows the loading view and
 * starts loadMore with loadCallback. Results are posted to the view's queue, and applyData drops
 * them unless the view is attached, visible and not content-scrolling; accepted lists are trimmed
 * and cached. Attaching and scroll-state changes call loadData again, so a skipped load is retried
 * later.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.utils.JaltalorLog
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.adapter.growth.CourseAdapter
import com.ximalaya.ting.kid.adapter.growth.GrowthCardAdapter
import com.ximalaya.ting.kid.domain.model.column.AgePageView.PageCard
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.util.CourseLoadManager
import com.ximalaya.ting.kid.util.GrowthSideIconStore
import com.ximalaya.ting.kid.util.LoadMoreManager
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.item_growth_card.view.*

class GrowthItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : RelativeLayout(context, attributeSet), GrowthCardAdapter.OnRecyclerViewScrollCallback {
    private var pageCard: PageCard? = null
    private var loadManager: CourseLoadManager? = null
    private var itemCourseClickListener: ((Course) -> Unit)? = null
    private var pageCardClickListener: ((PageCard?) -> Unit)? = null

    private var attached = false
    private var contentScrolling = false

    // Column count of the grid, also used in applyData to cut lists down to complete rows.
    private val spanCount = if (DeviceUtils.isPad()) 4 else 3

    // Keyed by the manager's cacheKey and holding the trimmed list, so rebinding to a manager with
    // the same key shows courses without a new request.
    private val courseCache = mutableMapOf<String, List<Course>>()

    // Set by onVisibilityAggregated; starts true, so a view that gets no visibility callback can
    // still accept data.
    private var visible = true

    private val logTag = "GrowthItemView"

    // ItemClickForwarder reads itemCourseClickListener at click time, so setListeners can be
    // called after the adapter is built.
    private val growthCourseAdapter by lazy {
        CourseAdapter("成长", ArrayList(), ItemClickForwarder(this))
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_growth_card, this)
        rvGrowthCard.apply {
            layoutManager = GridLayoutManager(context, spanCount)
            adapter = growthCourseAdapter
        }
        tvGrowthCardMore.setOnClickListener { onMoreClicked(it) }
    }

    private fun onMoreClicked(view: View?) {
        pageCardClickListener?.invoke(pageCard)
    }

    private fun showLoadError(throwable: Throwable?) {
        JaltalorLog.errorWithThrowable(logTag, "onError: ", throwable)
        rvGrowthCard.visibility = View.GONE
        llGrowthCardLoad.visibility = View.VISIBLE
    }

    private fun applyData(data: List<Course>?) {
        // A dropped result writes no cache entry, so the next loadData requests it again.
        if (!canLoad()) return
        llGrowthCardLoad.visibility = View.GONE
        // An empty result hides both the grid and the loading view and is not cached.
        if (data.isNullOrEmpty()) {
            rvGrowthCard.visibility = View.GONE
            return
        } else {
            rvGrowthCard.visibility = View.VISIBLE
        }

        // Show only complete rows, at most 12 items
        val index = if (data.size < spanCount) {
            data.size
        } else {
            // With 3 columns, 14 items give 14 - 2 = 12 and 7 give 6; fewer items than columns,
            // e.g. 2, are kept as one partial row. take then caps the count at 12.
            data.size - data.size % spanCount
        }
        // Judged on the untrimmed size, so 13 items show 12 courses plus the more link, while
        // exactly 12 items hide it.
        tvGrowthCardMore.visibility = if (data.size <= 12) View.INVISIBLE else View.VISIBLE
        val list: List<Course> = data.take(index.coerceAtMost(12))
        loadManager?.cacheKey?.let {
            courseCache[it] = list
        }
        growthCourseAdapter.setCourses(list)
    }

    private val loadCallback = object : LoadMoreManager.Callback<Course> {
        override fun onError(throwable: Throwable?) {
            // post runs the UI update on the view's message queue, whatever thread the manager
            // calls back on.
            post {
                showLoadError(throwable)
            }
        }

        override fun onSuccess(data: List<Course>?) {
            JaltalorLog.debug(
                logTag,
                "onSuccess: isNullOrEmpty = ${data.isNullOrEmpty()} , size = ${data?.size} , mContentScroll = $contentScrolling"
            )
            post {
                applyData(data)
            }
        }
    }

    private fun loadData() {
        JaltalorLog.debug(
            logTag,
            "doLoadData: mContentScroll = $contentScrolling  ${pageCard?.title}"
        )
        // While scrolling, nothing loads until onContentScroll(false) calls back in; a null
        // pageCard means bind has not run yet.
        if (contentScrolling || pageCard == null) {
            return
        }

        val cacheKey = loadManager?.cacheKey
        if (cacheKey != null) {
            val list = courseCache[cacheKey]

            JaltalorLog.debug(logTag, "doLoadData: list = ${list.isNullOrEmpty()}")

            // A cache hit swaps the visibility and fills the adapter directly, with no request
            // made.
            if (!list.isNullOrEmpty()) {
                llGrowthCardLoad?.visibility = View.GONE
                rvGrowthCard?.visibility = View.VISIBLE
                growthCourseAdapter.setCourses(list)
                return
            }
        }

        JaltalorLog.debug(logTag, "doLoadData: ")

        llGrowthCardLoad?.visibility = View.VISIBLE;
        rvGrowthCard?.visibility = View.GONE;

        // The callback is set before loadMore so the result reaches this view, and hasMore is set
        // to true before each request.
        loadManager?.apply {
            setCallback(loadCallback)
            setHasMore(true)
            loadMore()
        }
    }

    private fun canLoad(): Boolean {
        return !contentScrolling && visible && attached
    }

    fun bind(pageCard: PageCard, loadManager: CourseLoadManager) {
        // A load still running for the previous card must not report into this view.
        if (this.loadManager !== loadManager) this.loadManager?.setCallback(null)
        this.pageCard = pageCard
        this.loadManager = loadManager

        pageCard?.let {
            JaltalorLog.debug(logTag, "doLoadData: title = ${it.title}")
            tvGrowthCardTitle?.text = it.title
            // The icon pair is looked up by card title; its first URL is drawn left of the title,
            // with icon_growth_side_default passed as the fallback.
            val pair = GrowthSideIconStore.getInstance(context).getIconPair(it.title)
            val elementImageUrl = pair?.first
            val sideImageUrl = pair?.second
            tvGrowthCardTitle?.setDrawableLeftUrl(elementImageUrl, R.drawable.icon_growth_side_default)
        }

        loadData()
    }

    fun setListeners(itemCourseClickListener: (Course) -> Unit, pageCardClickListener: ((PageCard?) -> Unit)?) {
        this.itemCourseClickListener = itemCourseClickListener
        this.pageCardClickListener = pageCardClickListener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The flag is set before canLoad is checked, so the check can pass on attach.
        attached = true
        if (canLoad()) {
            loadData()
        }
    }

    // Every change calls loadData, which only proceeds once isScroll is false.
    override fun onContentScroll(isScroll: Boolean) {
        contentScrolling = isScroll
        loadData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Results arriving while detached are still dropped by canLoad in applyData.
        attached = false
    }

    // The aggregated value also reflects ancestor visibility; it only gates applyData and starts
    // no load.
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        visible = isVisible
    }

    // Gives the adapter one fixed function while the listener behind it can be replaced.
    private class ItemClickForwarder(private val view: GrowthItemView) : (Course) -> Unit {
        override fun invoke(course: Course) {
            onCourseClicked(course)
        }

        fun onCourseClicked(course: Course) {
            view.itemCourseClickListener?.invoke(course)
        }
    }

    // A shared pool lets course item views be reused across the grids of several cards.
    fun setRecyclerViewPool(recyclerViewPool: RecyclerView.RecycledViewPool) {
        this.rvGrowthCard.setRecycledViewPool(recyclerViewPool)
    }
}
