/*
 * Shows a paged list of albums for one tag, with the tag and title read from the fragment
 * arguments. onViewCreated injects getAlbumByTags, sets the title and builds the list: a
 * five-column grid in landscape, a single column otherwise. Pull-to-refresh and onRetry go through
 * loadFirstPage, which resets paging to page 1 and replaces the adapter contents. Load-more goes
 * through loadNextPage, which moves the page forward and appends, and on failure steps the page
 * back. Both paths read and write the same pagingRequest on the use case.
 */
package com.ximalaya.ting.kid.fragment.injector

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.adapter.TagAlbumAdapter
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.search.TagAlbum
import com.ximalaya.ting.kid.domain.rx.recommend.TagAlbumsUseCase
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.BottomSpaceDecoration
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_tag_single.*

class TagSingleFragment : SlideTitleFragment(){
    // Set by inject in onViewCreated, so it must not be used before then; its pagingRequest holds
    // the current page for every load.
    lateinit var getAlbumByTags: TagAlbumsUseCase

    override fun getPlayerGravity(): Int {
        return 1
    }

    // Tag query in the form "key:value", built from the fragment arguments
    private val tagKeyProvider = lazy {
        "${arguments?.getString("arg:tag_single_key")
                ?: ""}:${arguments?.getString("arg:tag_single_value") ?: ""}"
    }

    // Falls back to a fixed title when no title argument was passed.
    private val tagTitleProvider = lazy {
        arguments?.getString("arg:tag_single_title") ?: "标签"
    }

    private lateinit var tagAlbumAdapter: TagAlbumAdapter

    // Opens the tapped album using its albumType and albumId.
    private val albumListener = object : TagAlbumAdapter.OnTagAlbumListener {
        override fun onAlbumClick(album: TagAlbum) {
            Navigator.openAlbumByType(
                    this@TagSingleFragment,
                    album.albumType,
                    album.albumId
            )
        }
    }

    // Used as the page size in every request; both layouts leave it at 20.
    private var pageSize = 20

    override fun getContentLayoutId(): Int = R.layout.fragment_tag_single

    // A retry starts again from page 1 rather than repeating a failed later page.
    override fun onRetry() {
        loadFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the use case once the view is gone, because its result callbacks use recyclerView
        // and the adapter.
        getAlbumByTags.stop()
    }

    private fun getTagKey() = tagKeyProvider.value

    private fun getTagTitle() = tagTitleProvider.value

    private val loadingListener = object : XRecyclerView.LoadingListener {
        override fun onRefresh() {
            loadFirstPage()
        }

        override fun onLoadMore() {
            loadNextPage()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to come before setupRecyclerView, whose loading listener calls into
        // getAlbumByTags.
        this.getTingApplication().getAppComponent().inject(this)
        setTitleText(getTagTitle())
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        tagAlbumAdapter = TagAlbumAdapter(context!!)
        tagAlbumAdapter.listener = albumListener
        // Landscape spaces grid items apart; portrait adds bottom space the height of the floating
        // bar.
        if (isLandscape()) {
            recyclerView.addItemDecoration(AlbumSpacingDecoration())
            recyclerView.layoutManager = GridLayoutManager(activity, 5)
            pageSize = 20
        } else {
            recyclerView.addItemDecoration(
                    BottomSpaceDecoration(
                            context,
                            resources.getDimensionPixelOffset(R.dimen.floating_bar_height)
                    )
            )
            recyclerView.layoutManager =
                    LinearLayoutManager(activity)
        }
        recyclerView.adapter = tagAlbumAdapter
        recyclerView.setLoadingListener(loadingListener)
    }

    private fun loadNextPage() {
        getAlbumByTags.setTagName(getTagKey())
        // Advances one page and keeps the size, for example curPage 3 becomes 4 with 20 items.
        getAlbumByTags.pagingRequest = getAlbumByTags.pagingRequest.copy(
                getAlbumByTags.pagingRequest.curPage + 1,
                pageSize
        )
        getAlbumByTags.execute(
                { onMoreLoaded(it) },
                { onLoadMoreFailed(it) }
        )
    }

    private fun onMoreLoaded(data: PagingData<TagAlbum>) {
        recyclerView.loadMoreComplete()
        // Marks the list as finished when the response reports no next page.
        recyclerView.setNoMore(!data.pagingInfo.hasNext())
        tagAlbumAdapter.appendAlbums(data.data)
    }

    private fun onLoadMoreFailed(e: Throwable) {
        recyclerView.loadMoreComplete()
        // Roll back the page counter so the same page is requested again
        getAlbumByTags.pagingRequest = getAlbumByTags.pagingRequest.copy(
                getAlbumByTags.pagingRequest.curPage - 1,
                pageSize
        )
    }

    private fun loadFirstPage() {
        getAlbumByTags.setTagName(getTagKey())
        // Resets to page 1, so the next loadNextPage asks for page 2.
        getAlbumByTags.pagingRequest = getAlbumByTags.pagingRequest.copy(1, pageSize)
        getAlbumByTags.execute(
                { onRefreshLoaded(it) },
                { onRefreshFailed(it) }
        )
    }

    private fun onRefreshLoaded(data: PagingData<TagAlbum>) {
        // Called on both success and failure so the screen always leaves its loading state.
        showContent()
        recyclerView.refreshComplete()
        recyclerView.setNoMore(!data.pagingInfo.hasNext())
        // A refresh replaces the list, while onMoreLoaded appends to it.
        tagAlbumAdapter.replaceAlbums(data.data)
    }

    private fun onRefreshFailed(e: Throwable) {
        // On failure the items already shown stay in place.
        showContent()
        recyclerView.refreshComplete()
    }

    class AlbumSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            // The adapter position decides whether the item gets a top gap, and every item gets
            // 18dp on its left and right.
            val pos = parent.getChildAdapterPosition(view)
            outRect.left = DensityUtils.dp2px(18.0f)
            outRect.right = DensityUtils.dp2px(18.0f)
            // Items past the first row get a top gap
            if (pos > 5) {
                outRect.top = DensityUtils.dp2px(22.0f)
            }
        }
    }
}
