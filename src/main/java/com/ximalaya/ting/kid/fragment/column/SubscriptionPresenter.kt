/*
 * Shows one column's items as a paged list, either standalone with its own title bar and back icon
 * or as a page inside the tabbed host when the tabbed flag is set. Arguments are read in onCreate,
 * and onViewCreated points the use case at the column id and wires the adapter and the refresh and
 * load-more listeners. Refresh and retry reset the paging request to page 1 and replace the list,
 * while load-more advances the page and appends. Results are handled on the UI thread. Item clicks
 * send analytics events and, except for banners, open the album.
 */
package com.ximalaya.ting.kid.fragment.column

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.ting.kid.adapter.ColumnAdapter
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.album.Album
import com.ximalaya.ting.kid.domain.model.column.AlbumPackage
import com.ximalaya.ting.kid.domain.model.column.Banner
import com.ximalaya.ting.kid.domain.model.column.Column
import com.ximalaya.ting.kid.domain.model.column.ColumnItem
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.rx.recommend.ColumnItemsUseCase
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.listener.IScrollUp
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_column.*

class SubscriptionPresenter : SlideTitleFragment(), ColumnAdapter.OnItemClickListener, IScrollUp {

    private lateinit var adapter: ColumnAdapter

    @Inject
    lateinit var columnItems: ColumnItemsUseCase

    private lateinit var column: Column
    private var isTabbed: Boolean = false
    // Holds the last visibility hint so it can be applied once onViewCreated has created the
    // adapter.
    private var userVisible = false
    private var type: Long = 0
    private var name: String = ""

    fun isTabbed(): Boolean {
        return isTabbed
    }

    override fun isTitleBarEnabled(): Boolean {
        return !isTabbed
    }

    // Standalone pages are keyed by the column alone, while tabbed pages also carry the host's
    // name and type. For example, type 3, name "Stories" and column 12 named "Songs" give page
    // "columns-Stories-Songs" and id "3-12".
    override fun getCurPage2(): Event.Page {
        val columnId = column.id
        val columnName = column.name
        return Event.Page().also { page ->
            if (!isTabbed) {
                page.setPage("column-$columnName")
                page.setPageId(columnId.toString())
            } else {
                page.setPage("columns-$name-$columnName")
                page.setPageId("$type-$columnId")
            }
        }
    }

    override fun getInsetView(): View? {
        // Tabbed pages have no title bar of their own, so they return no inset view.
        return if (isTabbed) null else view!!.findViewById(R.id.app_base_grp_title_bar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTingApplication().getAppComponent().inject(this)
        column = arguments!!.get("arg.column") as Column
        isTabbed = arguments!!.getBoolean("arg.is_tabbed")
        type = arguments!!.getLong("arg.type", 0)
        // The arguments come from newInstance. getString with a default also returns "" when a
        // null name was stored, so name is never null here.
        name = arguments!!.getString("arg.name", "")
    }

    override fun onDestroyView() {
        // Cancels the items request together with the view, because its callbacks update
        // recycler_view.
        columnItems.cancel()
        super.onDestroyView()
    }

    private fun onDataLoaded(data: PagingData<ColumnItem>) {
        activity.runOnUiThread {
            showColumnItems(data)
        }
    }

    private fun showColumnItems(data: PagingData<ColumnItem>) {
        // setItems replaces the whole list. When pagingInfo has no next page, further load-more is
        // switched off.
        adapter.setItems(data.data)
        recycler_view.refreshComplete();
        recycler_view.setNoMore(!data.pagingInfo.hasNext())
        showContent()

    }

    private fun onDataError(e: Throwable) {
        activity.runOnUiThread {
            showLoadError(e)
        }
    }

    private fun showLoadError(e: Throwable) {
        recycler_view.refreshComplete()
        showToastFromRes(R.string.tips_loading_error)
        // Resetting to page 1 makes the next refresh or retry start from the first page again.
        columnItems.setPagingRequest(columnItems.getPagingRequest().copy(1))
        showErrorFor(e)
    }

    override fun onRetry() {
        // Serves both retry and pull-to-refresh, so it always reloads from page 1 and replaces the
        // list.
        columnItems.setPagingRequest(columnItems.getPagingRequest().copy(1))
        columnItems.execute({ data -> onDataLoaded(data) }, { e -> onDataError(e) })
    }

    // viewType decides how data and target are cast. Feed and package albums carry the Album in
    // target, and the package case also carries the AlbumPackage in data. Frequently playing
    // carries its entry in target. A banner carries the Banner in data and its zero-based index in
    // target.
    override fun onItemClick(item: View?, data: ColumnItem?, viewType: Int, target: Any?) {
        when (viewType) {
            ColumnAdapter.TYPE_ALBUM -> {
                val album = target as Album
                createClickEvent(
                    Event.Item().setModule("feed")
                        .setItemId("${album.id}").setItem("album")
                )
                    .setCurPosition(album.position.toLong())
                    .setRecSrc(album.recSrc)
                    .setRecTrack(album.recTrack)
                    .send()
                Navigator.openAlbumDefault(this, album.id)

            }

            // Handled like a feed album, except that the analytics module is the package id
            // instead of "feed".
            ColumnAdapter.TYPE_ALBUM_PACKAGE -> {
                val album = target as Album
                val source = data as AlbumPackage
                createClickEvent(
                    Event.Item().setModule("${source.id}").setItemId(
                        "${album.id}"
                    ).setItem("album")
                )
                    .setCurPosition(album.position.toLong())
                    .setRecSrc(album.recSrc)
                    .setRecTrack(album.recTrack)
                    .send()
                Navigator.openAlbumDefault(this, album.id)
            }

            ColumnAdapter.TYPE_FREQUENTLY_PLAYING -> {
                val fP = target as FrequentlyPlaying
                sendClickEvent(
                    Event.Item().setModule("listen-often").setItem("album")
                        .setItemId(fP.albumId)
                )
                Navigator.openAlbumDefault(this, fP.albumId)
            }

            ColumnAdapter.TYPE_BANNER -> {
                val banner = data as Banner
                // Banner clicks only send an event. The zero-based index is reported one-based, so
                // index 0 is sent as position 1.
                createClickEvent(
                    Event.Item().setModule("banner").setItem("banner")
                )
                    .setBannerAction(banner.action)
                    .setBannerImageUrl(banner.imageUrl)
                    .setCurPosition((target as Int + 1).toLong())
                    .send()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText(column.name)
        // The use case needs the column id before onRetry or the load-more listener run it.
        columnItems.setColumnId(column.id)

        adapter = ColumnAdapter(activity).also {
            it.setOnItemClickListener(this)
        }

        recycler_view.run {
            setLayoutManager(LinearLayoutManager(activity))
            setAdapter(this@SubscriptionPresenter.adapter)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    onRetry()
                }

                override fun onLoadMore() {
                    // Advances the paging request before fetching; for example, curPage 2 becomes
                    // 3. On failure the request is stepped back, so the same page is tried again
                    // next time.
                    columnItems.setPagingRequest(
                        columnItems.getPagingRequest().copy(columnItems.getPagingRequest().curPage + 1)
                    )
                    columnItems.execute({ data ->
                        activity.runOnUiThread {
                            // A successful load-more appends to the list instead of replacing it.
                            this@SubscriptionPresenter.adapter.appendItems(data.data)
                            recycler_view.loadMoreComplete()
                            recycler_view.setNoMore(!data.pagingInfo.hasNext())
                        }
                    }, { e ->
                        activity.runOnUiThread {
                            recycler_view.loadMoreComplete()
                            showToastFromRes(R.string.tips_loading_error)
                            // Roll back the page that failed to load
                            columnItems.setPagingRequest(
                                columnItems.getPagingRequest()
                                    .copy(columnItems.getPagingRequest().curPage - 1)
                            )
                        }
                    })
                }
            })
        }
        // Standalone pages are always treated as visible. Tabbed pages use the last hint from
        // setUserVisibleHint, which can arrive before the view exists.
        adapter.setVisibleToUser(if (isTabbed) userVisible else true)
    }

    override fun scroll2Top() {
        // recycler_view is null when there is no view, and then nothing is scrolled.
        recycler_view?.run {
            scrollToTop()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // Before onViewCreated the adapter is not initialized, so the hint is only stored in
        // userVisible.
        if (this::adapter.isInitialized) {
            adapter.setVisibleToUser(isVisibleToUser)
        }
    }

    fun isBackEnabled(): Boolean {
        return !isTabbed
    }

    override fun getLeftIconRes(): Int {
        return R.drawable.ic_back
    }

    fun getPageType(): Int {
        return 1
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_column
    }

    companion object Factory {
        /**
         * Packs the arguments that onCreate reads back. The column is stored as Serializable and
         * read back with a cast to Column.
         */
        fun newInstance(column: Column, isTabbed: Boolean, type: Long, name: String?): SubscriptionPresenter {
            return SubscriptionPresenter().also {
                val args = Bundle()
                args.putBoolean("arg.is_tabbed", isTabbed)
                args.putSerializable("arg.column", column)
                args.putLong("arg.type", type)
                args.putString("arg.name", name)
                it.arguments = args
            }
        }
    }
}
