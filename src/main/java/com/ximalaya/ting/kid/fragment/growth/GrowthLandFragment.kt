/*
 * Shows a growth page as two linked lists: rvGrowthContent holds a head block, one course-card
 * block per page card and a footer, and rvGrowthTitle holds the page titles. Both lists are built
 * in setupRecyclerViews from onViewCreated, and renderGrowthPage fills them afterwards. Tapping a
 * title scrolls the content to that card block, and scrolling the content selects the matching
 * title through onVisibleRangeChanged. The two directions map positions with the same offset of 2.
 * forbiddenSync keeps a title-driven scroll from echoing back into the title list.
 */
package com.ximalaya.ting.kid.fragment.growth

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter
import com.ximalaya.ting.kid.adapter.growth.EndFooterAdapter
import com.ximalaya.ting.kid.adapter.growth.GrowthCardAdapter
import com.ximalaya.ting.kid.adapter.growth.GrowthHeadAdapter
import com.ximalaya.ting.kid.adapter.growth.GrowthPageTitleAdapter
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.column.AgePageView
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.land.cards.item.BannerEntity
import com.ximalaya.ting.kid.util.CourseLoadManager
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_growth_land.*

class GrowthLandFragment : GrowthBaseFragment() {

    // Delegates are added in a fixed order: head, then one per page card in title order, then
    // footer. The position offset of 2 used in both scroll directions depends on that order.
    private lateinit var delegateManager: DelegateAdapterManager<RecyclerView.ViewHolder>
    private lateinit var growthPageTitleAdapter: GrowthPageTitleAdapter
    // Stays null until the first renderGrowthPage call, so a pull-to-refresh before then updates
    // no courses.
    private var growthBannerAdapter: GrowthHeadAdapter? = null

    //当点击标题时 ，是否屏蔽 联动
    private var forbiddenSync = false

    // Must run before renderGrowthPage, because that method uses the lateinit
    // growthPageTitleAdapter and delegateManager and the shared recycledViewPool created here.
    private fun setupRecyclerViews() {
        recycledViewPool = RecyclerView.RecycledViewPool()
        delegateManager = DelegateAdapterManager()
        // Any delegate that reports through this listener makes the whole fragment show its
        // network error.
        delegateManager.setDelegateListener { showNetworkError() }
        GlideImageLoader.pauseRequestsOnScroll(rvGrowthContent)

        rvGrowthContent.apply {
            // Card blocks load their own courses, so the list only supports pull-to-refresh, and
            // onLoadMore is left empty.
            setLoadingMoreEnabled(false)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    // A refresh reloads only the user's courses into the head block, then redraws
                    // the whole content list. The page cards are not rebuilt.
                    loadUserCourses { courseList ->
                        refreshComplete()
                        growthBannerAdapter?.updateCourses(courseList)
                        rvGrowthContent?.adapter?.notifyDataSetChanged()
                    }
                }

                override fun onLoadMore() {
                }
            })
            layoutManager = LinearLayoutManager(context)
            adapter = DelegateRecyclerAdapter(delegateManager)
            addOnScrollListener(scrollListener)
        }

        //小页码
        val pageCardList = mutableListOf<AgePageView.PageCard>()
        // Starts with an empty list; renderGrowthPage later fills it through setData.
        growthPageTitleAdapter = GrowthPageTitleAdapter(pageCardList).apply {
            setTitleClickListener { pageCard, index ->
                TraceReporter.report(
                    TraceEventId.GROWTH_TAB,
                    null,
                    Pair("id", pageCard.pageId.toString()),
                    Pair("title", pageCard.title)
                )
                //title右侧点击需要联动右侧RecyclerView
                val position = index + 2
                // The content position is the title index plus 2, for example title 0 maps to
                // position 2. Taps whose position is not below delegateManager.itemCount are
                // ignored.
                if (position < delegateManager.itemCount) {
                    val xRecyclerView = rvGrowthContent
                    val aboveLayoutManager = xRecyclerView.layoutManager as LinearLayoutManager
                    //是否可以滑动
                    val isCouldScrollBottom = xRecyclerView.canScrollVertically(1)
                    val firstVisibleItemPosition =
                        aboveLayoutManager.findFirstVisibleItemPosition()
                    // Despite its name, this holds the first completely visible position.
                    val lastCompletelyVisibleItemPosition =
                        aboveLayoutManager.findFirstCompletelyVisibleItemPosition()

                    //判断点击的imteView是否在当前的布局中是的话就不执行滚动的操作
                    val isEqualPosition =
                        position == firstVisibleItemPosition && lastCompletelyVisibleItemPosition == firstVisibleItemPosition
                    // True when the list cannot scroll further down and the target is at or below
                    // the first fully visible item. Such a target is already on screen, so no
                    // scroll is made.
                    val isCanScrollVertically =
                        !isCouldScrollBottom && position >= lastCompletelyVisibleItemPosition

                    Logger2.log(
                        logTag,
                        "setPageTitleClickListener: " +
                            "isCanScrollVertically =$isCanScrollVertically , isEqualPosition=$isEqualPosition"
                    )

                    // Scrolls only when the target is neither already on screen at the bottom nor
                    // already at the top. forbiddenSync is set first so the scroll this causes
                    // does not feed back into the title selection.
                    if (!isCanScrollVertically && !isEqualPosition) {
                        //由于底部banner和头部是作为是上部的，上部先滚动完成，在滚动到指定的条目
                        //所以要多加2他们的item数量
                        forbiddenSync = true
                        //右侧先滚动底部，再顶部
                        rvGrowthTitle.scrollToPosition(index)
                        // scrollToPosition only brings the item into view. The following
                        // scrollToPositionWithOffset with offset 0 then pins the item to the top
                        // edge.
                        rvGrowthContent.scrollToPosition(position)
                        //左侧滚动到顶部就好
                        aboveLayoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        }
        rvGrowthTitle.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = growthPageTitleAdapter
            (itemAnimator as SimpleItemAnimator)
                .setSupportsChangeAnimations(false)
        }
    }

    override fun renderGrowthPage(
        selectedAgePageView: AgePageView,
        pageCardList: List<AgePageView.PageCard>,
        bannerNavEntity: BannerEntity,
        list: List<UserCourse>?
    ) {
        // Title indexes must match the order of card delegates added below for the offset-2
        // mapping to hold.
        growthPageTitleAdapter.setData(pageCardList)

        // Each render rebuilds every delegate from scratch, so no stale card blocks remain from a
        // previous age page.
        delegateManager.clear()

        //顶部块
        val topCardAdapter = GrowthHeadAdapter(bannerNavEntity to list).apply {
            setClickListeners({ growthSection.onClick(it) }, courseRecordClickHandler)
        }
        // Kept as growthBannerAdapter so a later pull-to-refresh can push new courses into this
        // same head block.
        delegateManager.addDelegate(topCardAdapter)
        growthBannerAdapter = topCardAdapter
        for (card in pageCardList) {
            Logger2.log(
                logTag,
                "handleGrowthData: pageId = ${card.pageId}, title = ${card.title}, " +
                    "ageGroupId = ${selectedAgePageView.ageGroupId}, " +
                    "newAgeGroupId = ${selectedAgePageView.newAgeGroupId}"
            )

            // Each card gets its own loader, keyed by the card's pageId and the selected age
            // group's old and new ids.
            val loadManager = CourseLoadManager(
                contentService,
                card.pageId,
                selectedAgePageView.ageGroupId,
                selectedAgePageView.newAgeGroupId,
                false
            )
            val recyclerView = rvGrowthContent
            //推荐课程的那块条目
            val cardAdapter = GrowthCardAdapter(
                recyclerView,
                card,
                recycledViewPool,
                loadManager,
                courseClickHandler,
                pageCardClickHandler
            )

            // All card adapters share recycledViewPool, so their views can be reused across
            // blocks.
            delegateManager.addDelegate(cardAdapter)
        }

        //底部块
        val footerAdapter = EndFooterAdapter(bottomClickHandler)
        delegateManager.addDelegate(footerAdapter)
        // A fresh adapter is set instead of notifying the old one, so the list rebinds against the
        // rebuilt delegate set.
        rvGrowthContent.adapter = DelegateRecyclerAdapter(delegateManager)
    }

    override fun onVisibleRangeChanged(position: Int) {
        // Reverses the title-click mapping: position 5 selects title 3. Positions 0 and 1 (the
        // blocks above the cards) are clamped to title 0.
        val railPosition = (position - 2).coerceAtLeast(0)
        // Skips exactly one call after a title click, then clears the flag, so later user scrolls
        // resync the titles.
        if (forbiddenSync) {
            forbiddenSync = false
            return
        }
        // Positions past the last title, such as the footer, leave the current selection
        // unchanged.
        if (railPosition < growthPageTitleAdapter.itemCount) {
            growthPageTitleAdapter.selectTitle(railPosition)
            rvGrowthTitle.scrollToPosition(railPosition)
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_growth_land
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
    }

    override fun scroll2Top() {
        // Safe-call, because the view may already be gone when this is invoked.
        rvGrowthContent?.scrollToPosition(0)
    }
}
