/*
 * Shows one page of hot-search results, built from a HotSearches object passed in the arguments
 * Bundle by create(). When the list is null or empty, it inflates an empty-state layout into the
 * root view. Otherwise it sets up a vertical RecyclerView with a HotSearchAdapter. A click reports
 * a trace event with the item's album id, title, 1-based rank and the parent's selected tab text,
 * then opens the album through the parent fragment.
 */
package com.ximalaya.ting.kid.fragment.search

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.BaseAnalyticsFragment
import com.ximalaya.ting.kid.adapter.search.HotSearchAdapter
import com.ximalaya.ting.kid.domain.model.search.HotSearches
import com.ximalaya.ting.kid.fragmentui.BaseFragment
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.UniformSpacingDecoration
import com.miroria.pad.tingkid.R

class HotSearchPagesFragment : BaseAnalyticsFragment() {

    /**
     * Passing the root as parent attaches the inflated layout to it, so simply reading this
     * property shows the empty state once.
     */
    private val emptyView by lazy {
        View.inflate(requireContext(), R.layout.layout_hot_search_page_empty, view as ViewGroup)
    }
    /**
     * Falls back to an empty string when the parent is not a SearchRankFragment or has no selected
     * tab text.
     */
    private val pageTitle: String
        get() = (parentFragment as? SearchRankFragment)?.selectedTabText ?: ""

    /**
     * Assigned only in the non-empty branch of onViewCreated, so reading it when the list was
     * empty would throw.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Each override returns a fixed flag to the base class: a child page with no swipe, title bar,
     * loading view or divider.
     */
    override fun isChildFragment() = true

    override fun getContentLayoutId() = R.layout.item_hot_search_pages

    override fun isSwipeEnabled() = false

    override fun isTitleBarEnabled() = false

    override fun shouldShowLoading() = false

    override fun isDividerVisible() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one written by create(); the cast assumes the fragment was built
        // through that factory.
        val hotSearches = arguments?.getSerializable("KEY_SEARCH_DATA") as HotSearches
        //数据为空
        if (hotSearches.list.isNullOrEmpty()) {
            // 首次访问时会把空页面布局加到根视图中
            emptyView
        } else {
            recyclerView = view.findViewById(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // Leaves scrolling to the enclosing container instead of dispatching nested scroll
            // events to it.
            recyclerView.isNestedScrollingEnabled = false
            // Spacing of 5dp converted to pixels for the current screen density.
            recyclerView.addItemDecoration(UniformSpacingDecoration(DensityUtils.dpToPx(5f)))
            val adapter = HotSearchAdapter(hotSearches)
            adapter.onItemClickListener = object : HotSearchAdapter.OnHotSearchClickListener { override fun onItemClick(_adapter: HotSearchAdapter, position: Int) {
                // Reads the item from the adapter's own list, so the position indexes the same
                // data the row was bound from.
                val search = _adapter.hotSearches.list[position]
                // The index is 1-based, e.g. the first row (position 0) is reported as "1".
                TraceReporter.report(
                    TraceEventId.SEARCH_RANK, null,
                    Pair("id", search.albumId.toString()),
                    Pair("title", search.albumTitle),
                    Pair("index", (position + 1).toString()),
                    Pair("origin", pageTitle)
                )
                // Navigation goes through the parent, which must be a BaseFragment or the cast
                // fails.
                Navigator.openAlbumByType(parentFragment as BaseFragment, search.albumType, search.albumId)
            } }
            recyclerView.adapter = adapter
        }
    }

    companion object {
        /**
         * Wraps the data in a fresh Bundle under the key onViewCreated reads back.
         */
        fun create(data: HotSearches): HotSearchPagesFragment {
            val args = Bundle().apply {
                putSerializable("KEY_SEARCH_DATA", data)
            }
            return HotSearchPagesFragment().apply {
                arguments = args
            }
        }
    }
}
