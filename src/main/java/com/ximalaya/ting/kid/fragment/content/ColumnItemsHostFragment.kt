/*
 * Hosts a tabbed pager of columns that all belong to one column type, titled with the name from
 * the arguments. onCreate reads the type, name and selection id and loads the type into
 * GetColumns; onBeforeShow executes it with success and error consumers; onDestroy disposes it.
 * Page analytics are delegated to the child fragment shown in the current tab, so this host sends
 * no page view of its own.
 */
package com.ximalaya.ting.kid.fragment.content

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import android.view.View
import com.ximalaya.ting.kid.AnalyticFragment
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.column.Columns
import com.ximalaya.ting.kid.domain.rx.usecase.column.GetColumns
import com.ximalaya.ting.kid.fragment.UpstairsFragment
import com.ximalaya.ting.kid.util.ViewPagerUtils
import com.ximalaya.ting.kid.widget.TouchFaultViewPager
import javax.inject.Inject

class ColumnItemsHostFragment : UpstairsFragment() {

    @Inject
    lateinit var getColumns: GetColumns
    private var columnType: Long = 0
    private var name: String? = null
    private lateinit var adapter: ColumnPagerAdapter
    private var selectionId: Long = -1

    companion object

    /**
     * Returns null when there is no view or the pager has no adapter yet; otherwise it casts the
     * adapter to ColumnPagerAdapter and the current page to AnalyticFragment.
     */
    private val currentFragment: AnalyticFragment?
        get() {
            val viewPager = view?.findViewById<TouchFaultViewPager>(R.id.viewPager)
            return if (viewPager == null || viewPager.adapter == null) {
                null
            } else {
                (viewPager.adapter as ColumnPagerAdapter).getItem(viewPager.currentItem) as AnalyticFragment
            }
        }

    override fun onBeforeShow() {
        getColumns.execute(
                ColumnsSuccessConsumer(this),
                ColumnsErrorConsumer(this)
        )
    }

    override fun scheduleStateUpdate(): Event.Page? {
        return currentFragment?.scheduleStateUpdate()
    }

    override fun shouldSendPageView(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tingApplication.appComponent().inject(this)
        columnType = arguments!!.getLong("arg.type")
        name = arguments!!.getString("arg.name")
        selectionId = arguments!!.getLong("arg.selection")
        // The use case is loaded in onCreate and disposed in onDestroy, so it lives as long as the
        // fragment, not its view.
        getColumns.load(columnType)
    }

    override fun onDestroy() {
        getColumns.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText(name)
        view.findViewById<TabLayout>(R.id.tabLayout)
                .addOnTabSelectedListener(TabSelectedListener(this))
    }

    override fun hasActionButton(): Boolean {
        return false
    }

    fun getColumnName(): String? {
        return name
    }

    fun getColumnType(): Long {
        return columnType
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Switches to the tab whose column id equals selectionId, and does nothing if the id is
     * negative or no column matches; for ids [5, 9, 12] and selection 9 it selects index 1.
     */
    private fun selectColumnPosition(columns: Columns) {
        if (selectionId < 0) {
            return
        }
        val index = columns.columns.indexOfFirst { it.id == selectionId }
        if (index < 0) {
            return
        }
        ViewPagerUtils.setCurrentItem(
                view?.findViewById<TouchFaultViewPager>(R.id.viewPager),
                index
        )
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_tabbed_host
    }

    override fun getPlayerGravity(): Int {
        return 1
    }
}
