/*
 * Shows albums filtered by two tag selectors, a content type and a content tag, in a paged
 * pull-to-refresh list under a collapsible app bar. Once the view is created, dependencies are
 * injected and the list, adapter and app-bar listeners are set up. The host then calls setTagData,
 * and must call setTitle before the view is created if the adapter should receive the title. A tag
 * change, a pull-to-refresh or the first resume calls refreshPage, which restarts at page 1, while
 * reaching the list end calls loadNextPage to append. The use case's pagingRequest holds the only
 * paging state.
 */
package com.ximalaya.ting.kid.fragment.injector

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.JaltalorLog
import com.google.android.material.appbar.AppBarLayout
import com.ximalaya.ting.kid.BaseAnalyticsFragment
import com.ximalaya.ting.kid.R as KidR
import com.ximalaya.ting.kid.adapter.TagAlbumAdapter
import com.ximalaya.ting.kid.domain.model.search.TagAlbum
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import com.ximalaya.ting.kid.domain.rx.recommend.TagAlbumsUseCase
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.BottomSpaceDecoration
import com.ximalaya.ting.kid.widget.contenttag.ITagChangeListener
import com.ximalaya.ting.kid.widget.contenttag.ITagLayout
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import javax.inject.Inject
import kotlin.math.abs

class TagAlbumFragment : BaseAnalyticsFragment() {

    @Inject
    lateinit var albumByTags: TagAlbumsUseCase

    private var title = ""

    private lateinit var tagTypeLayout: ITagLayout

    private lateinit var tagContentLayout: ITagLayout

    private lateinit var tagAlbumAdapter: TagAlbumAdapter

    /**
     * Reports the click with the album id and this page's title as origin, then opens the screen
     * chosen by the album's type.
     */
    private val albumClickListener = object : TagAlbumAdapter.OnTagAlbumListener {
        override fun onAlbumClick(album: TagAlbum) {
            TraceReporter.report(
                TraceEventId.HOME_CARD, album.title,
                Pair.create("extValue", album.albumId.toString()),
                Pair.create("origin", title)
            )
            Navigator.openAlbumByType(this@TagAlbumFragment, album.albumType, album.albumId)
        }
    }

    /**
     * Number of albums asked for per page, used both for page 1 and for each appended page.
     */
    private var pageSize = 20

    /**
     * Stays true only until the first resume of this fragment instance, so later resumes do not
     * reload.
     */
    private var firstLoad = true

    private val tagChangeListener = object : ITagChangeListener {
        // Any selection change in either tag layout reloads from page 1, but a tracking event is
        // sent only when the new tag is non-null.
        override fun onTagChange(tag: String?) {
            JaltalorLog.debug(logTag, "onTagChange: tag", tag)
            if (tag != null) {
                TraceReporter.report(TraceEventId.ACCOMPANY_TAG, null, Pair.create("title", tag))
            }
            refreshPage()
        }
    }

    private val loadingListener = object : XRecyclerView.LoadingListener {
        override fun onLoadMore() {
            loadNextPage()
        }

        override fun onRefresh() {
            refreshPage()
        }
    }

    private fun bindAppBarListeners() {
        // Posted so the lookup runs after the view has been laid out, by which time the app bar's
        // behavior can be read from its layout params.
        view?.findViewById<AppBarLayout>(KidR.id.tagAppBar)?.post {
            // Let the app bar be dragged from any position
            (view?.findViewById<AppBarLayout>(KidR.id.tagAppBar)?.layoutParams as? CoordinatorLayout.LayoutParams)
                ?.behavior?.let { it as? AppBarLayout.Behavior }
                ?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                        return true
                    }
                })
        }
        view?.findViewById<AppBarLayout>(KidR.id.tagAppBar)?.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val isCollapsed = abs(verticalOffset) >= appBarLayout.totalScrollRange
                view?.findViewById<ImageView>(KidR.id.ivScrollTop)?.visibility =
                    if (isCollapsed) View.VISIBLE else View.INVISIBLE
            })
    }

    private fun initViews(contentView: View) {
        tagTypeLayout = contentView.findViewById<View>(R.id.tagAlbumType) as ITagLayout
        tagContentLayout = contentView.findViewById<View>(R.id.tagContent) as ITagLayout
        val context = context!!
        tagAlbumAdapter = TagAlbumAdapter(context, title)
        tagAlbumAdapter.listener = albumClickListener
        val bottomSpace = resources.getDimensionPixelOffset(R.dimen.floating_bar_height)
        view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!
            .addItemDecoration(BottomSpaceDecoration(context, bottomSpace))
        // Landscape shows albums in two columns, and portrait uses a single-column list.
        val layoutManager = if (isLandscape) {
            GridLayoutManager(activity, 2)
        } else {
            LinearLayoutManager(activity)
        }
        view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.layoutManager = layoutManager
        view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.adapter = tagAlbumAdapter
        view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.setLoadingListener(loadingListener)
        view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!
            .setEmptyView(contentView.findViewById(R.id.empty_view))
        // Returns to the top by scrolling the list to its first item and setting the app bar
        // offset to 0, which expands the bar again.
        view?.findViewById<ImageView>(KidR.id.ivScrollTop)!!.setOnClickListener {
            view?.findViewById<XRecyclerView>(KidR.id.recyclerView)?.scrollToPosition(0)
            (view?.findViewById<AppBarLayout>(KidR.id.tagAppBar)?.layoutParams as? CoordinatorLayout.LayoutParams)
                ?.behavior?.let { it as? AppBarLayout.Behavior }
                ?.setTopAndBottomOffset(0)
        }
    }

    override fun shouldShowLoading() = false

    private fun loadNextPage() {
        val tagType = tagTypeLayout.value
        val tag = tagContentLayout.value
        albumByTags.setTagName(tag)
        albumByTags.setTagCategory(tagType)
        // Moves the shared request forward by one page, so curPage 3 becomes 4 with pageSize 20.
        albumByTags.pagingRequest = albumByTags.pagingRequest.copy(albumByTags.pagingRequest.curPage + 1, pageSize)
        albumByTags.execute({
            view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.apply {
                loadMoreComplete()
                setNoMore(!it.pagingInfo.hasNext())
                tagAlbumAdapter.appendAlbums(it.data)
            }
        }, {
            view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.loadMoreComplete()
            // Steps the page back after a failure so the next load-more asks for the same page
            // again, for example moving 4 back to 3.
            albumByTags.pagingRequest = albumByTags.pagingRequest.copy(albumByTags.pagingRequest.curPage - 1, pageSize)
        })
    }

    private fun refreshPage() {
        val tagType = tagTypeLayout.value
        val tag = tagContentLayout.value
        albumByTags.setTagName(tag)
        albumByTags.setTagCategory(tagType)
        // Restarts at page 1 with the current tags, so the adapter's albums are replaced rather
        // than appended.
        albumByTags.pagingRequest = albumByTags.pagingRequest.copy(1, pageSize)
        albumByTags.execute({
            view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.apply {
                refreshComplete()
                setNoMore(!it.pagingInfo.hasNext())
                tagAlbumAdapter.replaceAlbums(it.data)
            }
        }, {
            // When the request fails, the list is cleared, load-more is turned off and a network
            // error toast is shown.
            view?.findViewById<XRecyclerView>(KidR.id.recyclerView)!!.apply {
                refreshComplete()
                tagAlbumAdapter.replaceAlbums(emptyList())
                setNoMore(true)
                showToast2("网络错误，请重新尝试~")
            }
        })
    }

    /**
     * tagTypeLayout and tagContentLayout are assigned only in initViews, so this must be called
     * after onViewCreated. Both layouts report their changes to tagChangeListener.
     */
    fun setTagData(pageMetaData: List<TagMetaData>, albumMetaData: List<TagMetaData>) {
        tagTypeLayout.setData("内容类型", albumMetaData, tagChangeListener)
        tagContentLayout.setData("", pageMetaData, tagChangeListener)
    }

    fun setTitle(title: String) {
        this.title = title
    }

    override fun isChildFragment() = true

    override fun isTitleBarEnabled() = false

    override fun isSwipeEnabled() = false

    override fun onDestroyView() {
        super.onDestroyView()
        // Calls stop on the use case when the view is destroyed, because its result callbacks look
        // up this fragment's views.
        albumByTags.stop()
    }

    override fun getContentLayoutId() = R.layout.fragment_tag_detail

    override fun getLayoutId() = R.layout.fragment_app_base_full_screen

    /**
     * The first resume triggers the initial load, and later resumes leave the list as it is.
     */
    override fun onResumeView() {
        super.onResumeView()
        if (firstLoad) {
            refreshPage()
            firstLoad = false
        }
    }

    /**
     * Injection happens before the views are set up, so albumByTags is filled before any listener
     * or resume can use it.
     */
    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)
        tingApplication.appComponent.inject(this)
        initViews(contentView)
        bindAppBarListeners()
    }
}
