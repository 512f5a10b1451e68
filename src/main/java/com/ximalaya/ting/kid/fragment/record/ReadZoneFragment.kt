/*
 * Shows the reading zone recommendation page as a grid of delegate adapters: a header with reading
 * stats and a works wall, then a title and album row for each album column. Each load creates a
 * new AgeGroupPageLoadManager for the selected child's age group. Results are posted back through
 * postTask and rebuild the adapter manager from scratch. Pull-to-refresh, a local refresh
 * broadcast, login changes and onRetry all trigger a reload. The receiver lives from onViewCreated
 * to onDestroyView, and the account listener from onCreate to onDestroy.
 */
package com.ximalaya.ting.kid.fragment.record

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter
import com.ximalaya.ting.kid.adapter.readzone.ReadAlbumAdapter
import com.ximalaya.ting.kid.adapter.readzone.ReadHeaderAdapter
import com.ximalaya.ting.kid.adapter.readzone.ReadTitleAdapter
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.album.ReadAlbum
import com.ximalaya.ting.kid.domain.model.column.ReadStat
import com.ximalaya.ting.kid.domain.model.column.ReadWall
import com.ximalaya.ting.kid.domain.model.column.RecommendCItem
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.AgeGroupPageLoadManager
import com.ximalaya.ting.kid.util.LoadMoreManager
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView

/**
 * 阅读专区 - 推荐
 *
 */
class ReadZoneFragment : SlideTitleFragment() {

    /**
     * Replaced on every load and null before the first one.
     */
    private var loadMoreManager: AgeGroupPageLoadManager? = null

    /**
     * A fragment field, so it outlives view recreation; initRecyclerView sets its spanCount each
     * time.
     */
    private val adapterManager by lazy { DelegateAdapterManager<RecyclerView.ViewHolder>() }

    /**
     * Any broadcast matching the filter registered in onViewCreated leads to a full reload through
     * onRetry.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onRetry()
        }
    }

    private val accountListener = object : AccountChangeListener() {

        // The reload is wrapped in postTask, as the load callbacks are.
        override fun onLoginChanged(login: Boolean) {
            super.onLoginChanged(login)
            postTask {
                onRetry()
            }
        }

        // Account and account-state changes do not reload; only a login change does.
        override fun onAccountChanged() {

        }

        override fun onAccountStateChanged() {

        }
    }


    override fun getTitleRes() = com.miroria.pad.tingkid.R.string.title_readings_column

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with onDestroy, so the listener is active for the fragment's whole life, not only
        // while its view exists.
        accountService.registerAccountListener(accountListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        accountService.unregisterAccountListener(accountListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in onViewCreated, so the receiver exists only while the
        // view does.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver)
    }

    override fun onPauseView() {
        super.onPauseView()
        // Pause and resume report the same page event through two different reporter calls.
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_READ_ZONE)
    }

    override fun onResumeView() {
        super.onResumeView()
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_READ_ZONE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 监听数据更新
        LocalBroadcastManager.getInstance(
            activity
        ).registerReceiver(updateReceiver, IntentFilter("com.ximalaya.tind.kid.home_data_refresh_action"))
        initRecyclerView()
    }


    override fun getContentLayoutId() = com.miroria.pad.tingkid.R.layout.fragment_read_zone

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<XRecyclerView>(R.id.recyclerView)
        recyclerView.setPullRefreshEnabled(true)
        // The grid has 5 columns in landscape and 3 in portrait. The span lookup below asks the
        // adapter manager, per position, how many of those columns an item takes.
        getAdapterManager().spanCount = if (isLandscape) 5 else 3
        recyclerView.layoutManager =
            GridLayoutManager(recyclerView.context, getAdapterManager().spanCount)
        recyclerView.adapter = DelegateRecyclerAdapter(getAdapterManager())
        recyclerView.setSpanSizeLookup(
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return getAdapterManager().getSpanSize(position)
                }
            })
        recyclerView.setFooterViewText("", getString(com.miroria.pad.tingkid.R.string.read_zone_no_more_hint))
        // A refresh rebuilds everything. Load-more does nothing, because one load returns all data
        // and setNoMore(true) is applied after binding.
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                loadRecommendations()
            }

            override fun onLoadMore() {

            }
        })
        GlideImageLoader.pauseRequestsOnScroll(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    private fun loadRecommendations() {
        // Detaches the callback from the previous manager, so a response still pending there no
        // longer reaches loadMoreCallback.
        loadMoreManager?.setCallback(null)
        loadMoreManager = null
        loadMoreManager = AgeGroupPageLoadManager(
            contentService,
            accountService.selectedChild?.ageGroup
        )
        loadMoreManager?.setCallback(loadMoreCallback)
        // A single loadMore call fetches the whole page.
        loadMoreManager?.loadMore()
    }

    private val loadMoreCallback = object : LoadMoreManager.Callback<RecommendCItem> {
        // Binding goes through postTask before any view is touched.
        override fun onSuccess(data: List<RecommendCItem>?) {
            postTask {
                bindRecommendations(data)
            }
        }

        override fun onError(t: Throwable?) {
            postTask {
                showNetworkError()
            }
        }

        private fun bindRecommendations(data: List<RecommendCItem>?) {
            // A null or empty result is shown like a failed request.
            if (data.isNullOrEmpty()) {
                showNetworkError()
                return
            }
            // 23: 阅读统计, 22: 作品墙, 21: 专辑栏目
            val columnDailyStatsItem = data.find { it.itemType == 23 }
            val columnWorksItems = data.find { it.itemType == 22 }
            // Clearing before adding stops repeated loads from stacking duplicate delegates. The
            // header is always added, even when both the stat and the wall are null.
            getAdapterManager().clear()
            addReadStatItem(columnDailyStatsItem?.readStat, columnWorksItems?.readWallList)
            data.filter { it.itemType == 21 }.forEach {
                addTitleItem(it.title)
                addAlbumItems(it.readAlbumList)
            }
            // Ends both the refresh and load-more indicators and marks the list finished, so the
            // footer shows the no-more hint set in initRecyclerView.
            requireView().findViewById<XRecyclerView>(R.id.recyclerView).refreshComplete()
            requireView().findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete()
            requireView().findViewById<XRecyclerView>(R.id.recyclerView).setNoMore(true)
            requireView().findViewById<XRecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            showContent()
        }
    }

    /**
     * Stat and wall are passed as one nullable pair, and the header's click goes to works
     * management.
     */
    private fun addReadStatItem(readStat: ReadStat?, readWallList: List<ReadWall>?) {
        val headerAdapter = ReadHeaderAdapter(
            kotlin.Pair(
                readStat,
                readWallList
            )
        ) {
            TraceReporter.report(TraceEventId.READ_ZONE_WORKS, null)
            // A guest is sent to login, while a logged-in user opens RecordManageFragment.
            if (!TingApplication.getInstance().serviceManager.accountService.hasLogin()) {
                Navigator.openLogin()
            } else {
                startFragment(
                    Intent(
                        activity,
                        RecordManageFragment::class.java
                    )
                )
            }
        }
        getAdapterManager().addDelegate(headerAdapter)
    }

    private fun addAlbumItems(readAlbumList: List<ReadAlbum>) {
        // A null album is ignored by ?.run.
        val albumAdapters = ReadAlbumAdapter(context, readAlbumList) { album: ReadAlbum? ->
            album?.run {
                TraceReporter.report(
                    TraceEventId.READ_ZONE_ALBUM, null,
                    Pair("title", title),
                    Pair("id", id.toString())
                )
                val intent = Intent(activity, NewRecordAlbumDetailFragment::class.java)
                // The album detail fragment receives the id under "arg.album_id".
                intent.putExtra("arg.album_id", id)
                startFragment(intent)
            }
        }
        getAdapterManager().addDelegate(albumAdapters)
    }

    private fun addTitleItem(title: String) {
        val titleItem = ReadTitleAdapter(title)
        getAdapterManager().addDelegate(titleItem)
    }

    /**
     * JvmName gives this function a different JVM name so it does not clash with the accessor
     * generated for the delegated adapterManager property.
     */
    @JvmName("adapterManagerOf")
    private fun getAdapterManager(): DelegateAdapterManager<RecyclerView.ViewHolder> {
        return adapterManager
    }

    /**
     * Runs super first, then the error state, then a fresh load. The broadcast receiver and the
     * login listener both call this.
     */
    override fun onRetry() {
        super.onRetry()
        showErrorState()
        loadRecommendations()
    }
}
