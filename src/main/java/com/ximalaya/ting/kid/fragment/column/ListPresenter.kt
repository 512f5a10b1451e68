/*
 * Hosts a tabbed pager of column pages. onCreate reads the type, name and selection arguments and
 * points the use case at the type, and onRetry runs it. On success the result is handled on the UI
 * thread: a fresh ColumnPagerAdapter is installed and the tab layout is linked to the pager. The
 * title comes from the name argument, or from the loaded data when that is empty. Reselecting a
 * tab scrolls that page to the top, and analytics page info is taken from the page currently
 * shown.
 */
package com.ximalaya.ting.kid.fragment.column

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.ximalaya.ting.kid.BaseAnalyticsFragment
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.column.Columns
import com.ximalaya.ting.kid.domain.rx.recommend.ColumnsUseCase
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.listener.IScrollUp
import com.ximalaya.ting.kid.util.ViewUtils
import com.miroria.pad.tingkid.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_column_items_host.*

class ListPresenter : SlideTitleFragment() {

    @Inject
    lateinit var presenter: ColumnsUseCase

    var type: Long = 0
        private set
    var name: String? = null
        private set
    private lateinit var adapter: ColumnPagerAdapter

    var selection: Long = -1
        private set

    // Resolves the visible page through the adapter's getItem, which returns the cached fragment
    // for that position or creates one. It is null before the view or the adapter exists.
    private val currentFragment: BaseAnalyticsFragment?
        get() {
            var fragment: BaseAnalyticsFragment? = null

            if (viewPager != null) {
                if (viewPager.getAdapter() != null) {
                    val adapter = viewPager.getAdapter() as ColumnPagerAdapter
                    fragment = adapter.getItem(viewPager.getCurrentItem()) as BaseAnalyticsFragment
                }
            }
            return fragment
        }

    // Finds the first column whose id equals the selection argument and makes its index the
    // default tab. A negative selection or no match leaves the pager unchanged. For example,
    // selection 42 with column ids [7, 42, 9] selects index 1.
    private fun scrollToSelection(columns: Columns) {
        if (selection < 0) return
        var index = -1
        for ((i, column) in columns.columns.withIndex()) {
            if (column.id == selection) {
                index = i
                break
            }
        }
        if (index < 0) return
        ViewUtils.setDefaultTab(viewPager, index)
    }

    override fun onRetry() {
        presenter.execute({ columns -> onColumnsLoaded(columns) }, { e -> onColumnsError(e) })
    }

    private fun onColumnsLoaded(columns: Columns) {
        // The result is posted to the UI thread and dropped if the view has been destroyed in the
        // meantime.
        activity?.runOnUiThread {
            if (view != null) {
                showColumns(columns)
            }
        }
    }

    private fun showColumns(columns: Columns) {
        Logger2.debug(logTag, columns.toString())
        // A non-empty name argument wins over the title carried by the loaded data.
        if (TextUtils.isEmpty(name)) {
            setTitleText(columns.name)
        }
        scrollToSelection(columns)
        // Each load builds a new adapter with an empty cache, so pages from an earlier load are
        // not reused.
        adapter = ColumnPagerAdapter(
            childFragmentManager, columns.columns, type, name
        )
        viewPager.setAdapter(adapter)
        tabLayout.setupWithViewPager(viewPager)
        showContent()
    }

    private fun onColumnsError(e: Throwable) {
        showErrorFor(e)
        Logger2.error(logTag, e)
    }

    override fun getCurPage2(): Event.Page? {
        val fragment = currentFragment
        return fragment?.getCurPage2()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_column_items_host
    }

    fun getPageType(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTingApplication().getAppComponent().inject(this)
        type = arguments!!.getLong("arg.type")
        name = arguments!!.getString("arg.name")
        // Bundle.getLong returns 0 for a missing key, not -1, so an absent selection still goes
        // through the id search.
        selection = arguments!!.getLong("arg.selection")
        presenter.setColumnId(type)
    }

    override fun onDestroy() {
        // Cancels the columns request started by onRetry when the fragment is destroyed.
        presenter.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText(name)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Casts the page to IScrollUp, which SubscriptionPresenter implements, and scrolls it
            // back to the top.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (adapter.getItem(tab!!.position) as IScrollUp).scroll2Top()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

            }
        })
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    fun showsTitleBar(): Boolean {
        return false
    }
}
