/*
 * Builds a growth page where a tab strip is kept in sync with a sectioned list. renderGrowthPage
 * rebuilds the delegates in a fixed order: a head delegate with the banner and user courses, then
 * one card delegate per page card, then a footer. It also adds one tab per page card, in the same
 * order. Tab index i maps to list position i + 2. Each direction of the sync sets a one-shot flag,
 * tabChangedByScroll or scrollingToTab, so that the change it causes does not bounce back.
 * Pull-to-refresh reloads only the user courses, through CourseLoadCallback.
 */
package com.ximalaya.ting.kid.fragment.growth

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.google.android.material.tabs.TabLayout
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter
import com.ximalaya.ting.kid.adapter.growth.EndFooterAdapter
import com.ximalaya.ting.kid.adapter.growth.GrowthCardAdapter
import com.ximalaya.ting.kid.adapter.growth.GrowthHeadAdapter
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.column.AgePageView
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.land.cards.item.BannerEntity
import com.ximalaya.ting.kid.util.CourseLoadManager
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView

class GrowthFragment:GrowthBaseFragment() {

    override fun renderGrowthPage(
        selectedAgePageView: AgePageView,
        pageCardList: List<AgePageView.PageCard>,
        bannerNavEntity: BannerEntity,
        userCourses: List<UserCourse>?
    ) {
        // Clears the delegates and tabs left from an earlier render, so a second call replaces the
        // page instead of appending to it.
        delegateManager.clear()
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()

        // Adding the first tab selects it while the delegate list is still empty, so onTabSelected
        // runs then. tabChangedByScroll is set around the loop so it neither scrolls nor reports.
        tabChangedByScroll = true
        // Tabs follow pageCardList order, the same order as the card delegates added below, which
        // the i + 2 mapping relies on.
        for (page in pageCardList){
                    requireView().findViewById<TabLayout>(R.id.tabLayout).let {
                        it.addTab(
                            it.newTab().setTag(page.pageId).setText(page.title)
                        )
                    }
        }
        // Reset here too, because with an empty pageCardList no tab is selected and nothing
        // consumes the flag.
        tabChangedByScroll = false


        // userCourses may be null; later refreshes replace it through updateCourses.
        val headData = kotlin.Pair(bannerNavEntity, userCourses)
        growthAdapter = GrowthHeadAdapter(headData).apply {
            setClickListeners(
                { v -> growthSection.onClick(v) },
                courseRecordClickHandler
            )
        }
        delegateManager.addDelegate(growthAdapter)

        growthAdapter.let{
            for (page in pageCardList){
                Logger2.log(
                    logTag,
                    "handleGrowthData: pageId = ${page.pageId}, title = ${page.title}," +
                            " ageGroupId = ${selectedAgePageView.ageGroupId}," +
                            " newAgeGroupId = ${selectedAgePageView.newAgeGroupId}"
                )
                // Each page card gets its own CourseLoadManager, built from its pageId and both
                // ids of the selected age group.
                val courseLoadManager = CourseLoadManager(
                    contentService, page.pageId, selectedAgePageView.ageGroupId
                    , selectedAgePageView.newAgeGroupId, false
                )
                //创建
                val handleCellWrap = GrowthCardAdapter(
                    requireView().findViewById(R.id.rvGrowthContent),
                    page,
                    recycledViewPool,
                    courseLoadManager,
                    courseClickHandler,
                    pageCardClickHandler
                )
                // Every card delegate gets the same recycledViewPool and is added after the head,
                // with the footer last.
                delegateManager.addDelegate(handleCellWrap)
            }
        }
        delegateManager.addDelegate(EndFooterAdapter(bottomClickHandler))
        // A new DelegateRecyclerAdapter over the refilled manager replaces the one set in
        // initRecyclerView.
        requireView().findViewById<XRecyclerView>(R.id.rvGrowthContent).let {
            it.adapter = DelegateRecyclerAdapter(delegateManager)
        }
    }

    /**
     * Created in onViewCreated; renderGrowthPage and onTabSelected use it, so they must run after
     * the view exists.
     */
    private lateinit var delegateManager: DelegateAdapterManager<RecyclerView.ViewHolder>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabLayout()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        delegateManager = DelegateAdapterManager()
        delegateManager.setDelegateListener { showNetworkError() }
        GlideImageLoader.pauseRequestsOnScroll(requireView().findViewById(R.id.rvGrowthContent))

        requireView().findViewById<XRecyclerView>(R.id.rvGrowthContent).run {
            // Paging is off, so onLoadMore stays empty and only pull-to-refresh does anything.
            setLoadingMoreEnabled(false)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    // A refresh reloads only the user courses; page cards and tabs stay as
                    // rendered.
                    loadUserCourses(CourseLoadCallback(this@run, this@GrowthFragment))
                }

                override fun onLoadMore() {

                }

            })
            layoutManager = LinearLayoutManager(context)
            adapter = DelegateRecyclerAdapter(delegateManager)
            addOnScrollListener(scrollListener)
        }
    }

    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_growth
    }

    /**
     * Null until the first render, so a refresh that finishes earlier only stops the indicator.
     */
    internal var growthAdapter:GrowthHeadAdapter?=null

    /**
     * Set before a tab click scrolls the list, so the next onVisibleRangeChanged returns early
     * instead of reselecting a tab.
     */
    private var scrollingToTab = false
    /**
     * Set when scrolling or a render selects a tab, so onTabSelected does not scroll the list or
     * report a tab click.
     */
    private var tabChangedByScroll = false

    private fun initTabLayout() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).run {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    //tab的position
                    var pos = (tab?.position ?: 0) + 2
                    Logger2.log(
                        logTag, "onTabSelected: pos = $pos" +
                                " , mScrollSelectedTab =$tabChangedByScroll"
                    )
                    // Consumes the flag, so a selection made by code neither reports a click nor
                    // scrolls.
                    if (tabChangedByScroll) {
                        tabChangedByScroll = false
                        return
                    }
                    // The click is always reported; the list scrolls only when pos is below the
                    // delegate item count.
                    tab?.run {
                        TraceReporter.report(TraceEventId.GROWTH_TAB,null,
                            Pair("id", tag?.toString()),
                            Pair("title", text?.toString()))
                    }
                    // Scroll recyclerview
                    if (pos < delegateManager.itemCount) {
                        val linearLayoutManager =
                            requireView().findViewById<XRecyclerView>(R.id.rvGrowthContent).layoutManager as LinearLayoutManager
                        //rvGrowthContent可以向上滑动吗？false不可以，也就是不可上移
                        val isCanScrollVertically = requireView().findViewById<XRecyclerView>(R.id.rvGrowthContent).canScrollVertically(1)
                        val findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        val findFirstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        //是否可滑动到的位置
                        val isEqualPosition = (pos == findFirstVisibleItemPosition && findFirstCompletelyVisibleItemPosition == findFirstVisibleItemPosition)
                        // The scroll is skipped when the target is already in place. For example,
                        // with the list at its end and first fully visible item 3, pos 4 does not
                        // move the list.
                        val isNoCanScrollVertically  = !isCanScrollVertically && pos >= findFirstCompletelyVisibleItemPosition
                        Logger2.log(
                            logTag, "onTabSelected:" +
                                    " isCanScrollVertically =$isNoCanScrollVertically " +
                                    ", isEqualPosition=$isEqualPosition"
                        )
                        if (!isNoCanScrollVertically && !isEqualPosition) {
                            // The scroll fires the scroll listener, and this flag stops that one
                            // callback from moving the tab selection.
                            scrollingToTab = true
                            requireView().findViewById<XRecyclerView>(R.id.rvGrowthContent).scrollToPosition(pos)
                            // Offset 0 puts the target's top at the list's top, which
                            // scrollToPosition alone does not guarantee.
                            linearLayoutManager.scrollToPositionWithOffset(pos, 0)
                        }
                    }
                }
            })
        }
    }

    override fun onVisibleRangeChanged(firstVisiblePosition: Int) {
        Logger2.log(
            logTag, "onRecyclerViewFirstVisibleItemPosition: " +
                    "mClickTitleScroll = $scrollingToTab"
        )
        if (scrollingToTab) {
            scrollingToTab = false
            return
        }
        //是否显示前面的item，因为只有2个
        var position = firstVisiblePosition - 2
        // Inverse of the i + 2 mapping, clamped at 0: first visible position 5 selects tab 3, and
        // positions 0 to 2 select tab 0.
        if (position < 0) {
            position = 0
        }
        Logger2.log(logTag, "onRecyclerViewFirstVisibleItemPosition: position = $position")
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        if (position < tabLayout.tabCount) {
            if (tabLayout.selectedTabPosition != position) {
                //证明tab切换了
                tabChangedByScroll = true
                val tab = tabLayout.getTabAt(position)
                tab?.select()
            }
        }
    }

    override fun getLeftIconRes(): Int {
        return -1
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun scroll2Top() {

        // A call while the fragment has no view does nothing.
        view?.findViewById<XRecyclerView>(R.id.rvGrowthContent)?.scrollToPosition(0)
    }
}
