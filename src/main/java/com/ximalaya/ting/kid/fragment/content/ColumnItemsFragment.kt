/*
 * Shows the items of a single column in a scrolling list, either as a standalone page with its own
 * header and swipe layout or as one tab nested inside a host. newInstance packs the column, tab
 * flag, type and name into arguments, and onCreate reads them back after injection. onViewCreated
 * hands the column id to GetColumnItems and wires the adapter, click listener and loading
 * listener. onBeforeShow runs the use case from the first page, and onDestroyView disposes it.
 * Item clicks send analytics events and, for album-like items, open the album.
 */
package com.ximalaya.ting.kid.fragment.content

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.adapter.ColumnAdapter
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.album.Album
import com.ximalaya.ting.kid.domain.model.column.AlbumPackage
import com.ximalaya.ting.kid.domain.model.column.Banner
import com.ximalaya.ting.kid.domain.model.column.Column
import com.ximalaya.ting.kid.domain.model.column.ColumnItem
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying
import com.ximalaya.ting.kid.domain.rx.usecase.column.GetColumnItems
import com.ximalaya.ting.kid.fragment.PlayerCtlFragment
import com.ximalaya.ting.kid.listener.IScrollUp
import com.ximalaya.ting.kid.util.AlbumNavigator
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import javax.inject.Inject

class ColumnItemsFragment : PlayerCtlFragment(), ColumnAdapter.OnItemClickListener,
        IScrollUp {
    @Inject
    lateinit var getColumnItems: GetColumnItems

    /**
     * Set from the arguments in onCreate; being lateinit, any read before that throws.
     */
    private lateinit var column: Column
    private var isTabbed = false
    private var type: Long = 0
    /**
     * Holds the last visibility hint, because the hint can arrive before the adapter exists;
     * onViewCreated applies it then.
     */
    private var isUserVisible = false
    private var name = ""
    private lateinit var adapter: ColumnAdapter

    companion object {
        /**
         * The argument keys written here must match the keys that onCreate reads.
         */
        fun newInstance(
            column: Column,
            isTabbed: Boolean,
            type: Long,
            name: String?
        ): ColumnItemsFragment {
            val fragment = ColumnItemsFragment()
            val bundle = Bundle()
            bundle.putBoolean("arg.is_tabbed", isTabbed)
            bundle.putSerializable("arg.column", column)
            bundle.putLong("arg.type", type)
            bundle.putString("arg.name", name)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onBeforeShow() {
        // Restart paging from the first page
        getColumnItems.setPagingRequest(getColumnItems.getPagingRequest().copy(1))
        getColumnItems.execute(ItemsSuccessAction(this), ItemsErrorAction(this))
    }

    /**
     * Only a standalone page returns its header for inset padding; view!! throws if this is called
     * while no view exists.
     */
    override fun getTopInsetView(): View? {
        return if (!isTabbed)
            view!!.findViewById<View>(R.id.header)
        else null
    }

    override fun hasHeader(): Boolean {
        return !isNested()
    }

    override fun onBackNavigation() {
        super.onBackNavigation()
        simulateBackPress()
    }

    override fun initSwipeLayout(): Boolean {
        return !isTabbed;
    }

    /**
     * Standalone, a column named "Stories" with id 12 gives page "column-Stories" and id "12";
     * tabbed with name "Kids" and type 3, it gives "columns-Kids-Stories" and "3-12".
     */
    override fun scheduleStateUpdate(): Event.Page {
        val page = Event.Page()
        if (!isTabbed) {
            page.setPage("column-${column.name}")
            page.setPageId(column.id.toString())
        } else {
            page.setPage("columns-${name}-${column.name}")
            page.setPageId("${type}-${column.id}")
        }
        return page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tingApplication.appComponent().inject(this)
        // Throws if the fragment was created without arguments or without a Column under this key.
        column = arguments!!["arg.column"] as Column
        isTabbed = arguments!!.getBoolean("arg.is_tabbed")
        type = arguments!!.getLong("arg.type", 0)
        name = arguments!!.getString("arg.name", "")
    }

    override fun onDestroyView() {
        getColumnItems.dispose()
        super.onDestroyView()
    }

    /**
     * The meaning of data depends on itemType: an Album for album and package items, a
     * FrequentlyPlaying for frequently played items, and an Int position for banners; any other
     * type is ignored.
     */
    override fun onItemClick(view: View?, item: ColumnItem?, itemType: Int, data: Any?) {
        if (itemType == ColumnAdapter.TYPE_ALBUM) {
            val album = data as Album
            createClickEvent(
                Event.Item().setModule("feed").setItemId(album.id.toString()).setItem("album")
            )
                .setCurPosition(album.position)
                .setRecSrc(album.recSrc)
                .setRecTrack(album.recTrack)
                .send()
            AlbumNavigator.openAlbum(this, album.id)
        } else if (itemType == ColumnAdapter.TYPE_ALBUM_PACKAGE) {
            // Package albums report the package id as the module instead of "feed".
            val album = data as Album
            val pkg = item as AlbumPackage
            createClickEvent(
                Event.Item().setModule(pkg.id.toString()).setItemId(album.id.toString()).setItem("album")
            )
                .setCurPosition(album.position)
                .setRecSrc(album.recSrc)
                .setRecTrack(album.recTrack)
                .send()
            AlbumNavigator.openAlbum(this, album.id)
        } else if (itemType == ColumnAdapter.TYPE_FREQUENTLY_PLAYING) {
            val fp = data as FrequentlyPlaying
            sendClick(
                Event.Item().setModule("listen-often").setItem("album").setItemId(fp.albumId)
            )
            AlbumNavigator.openAlbum(this, fp.albumId)
        } else if (itemType == ColumnAdapter.TYPE_BANNER) {
            // A banner click only sends an event and opens nothing here.
            val banner = item as Banner
            val eb = createClickEvent(
                Event.Item().setModule("banner").setItem("banner")
            )
                .setBannerAction(banner.action)
                .setBannerImageUrl(banner.imageUrl)
            // The position is reported one-based, so banner index 0 is sent as 1.
            eb.setCurPosition((data as Int) + 1)
                .send()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText(column.name)
        getColumnItems.load(column.id)
        adapter = ColumnAdapter(activity)
        adapter.setOnItemClickListener(this)
        val recyclerView = view.findViewById<XRecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        recyclerView.setLoadingListener(ColumnItemsLoadingListener(this))
        // A standalone page is always visible; a tab uses the last hint it received.
        adapter.setUserVisible(
            if (isTabbed) isUserVisible else true
        )
    }

    override fun isNested(): Boolean {
        return isTabbed
    }

    override fun getPlayerGravity(): Int {
        return 1
    }

    override fun scroll2Top() {
        view?.findViewById<XRecyclerView>(R.id.recycler_view)?.scrollToTop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        // Guards hints that arrive before onViewCreated has built the adapter.
        if (::adapter.isInitialized) {
            adapter.setUserVisible(isVisibleToUser)
        }
    }

    override fun getLayoutId2(): Int = R.layout.fragment_column_items

    override fun getLeftIconResId(): Int = R.drawable.ic_back_contrast
}
