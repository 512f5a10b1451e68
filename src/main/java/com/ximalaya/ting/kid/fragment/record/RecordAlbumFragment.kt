/*
 * Lists the user's recorded albums page by page in an XRecyclerView, loaded through the injected
 * UgcAlbumsTask. It runs as a child page: title bar, swipe, floating bar and page views are off,
 * and its analytics page comes from the parent fragment. Pull-to-refresh and onRetry reset the
 * request to page 1 and replace the list, load-more raises curPage by one and appends, and a
 * failed next page steps curPage back so the same page is asked for again. An empty first page
 * switches to the empty view; clicks open an album or the album edit screen.
 */
package com.ximalaya.ting.kid.fragment.record

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.ting.kid.BaseAnalyticsFragment
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.adapter.record.RecordAlbumAdapter
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumsTask
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_record_album.*
import javax.inject.Inject

class RecordAlbumFragment : SlideTitleFragment() {

    @Inject
    lateinit var getRecordAlbums: UgcAlbumsTask

    /**
     * Lazy, so the adapter is built on first use in initRecyclerView once the context exists;
     * context!! throws if it is first read while detached.
     */
    private val adapterLazy: Lazy<RecordAlbumAdapter> = lazy {
        RecordAlbumAdapter(context!!)
    }

    private val albumClickListener = object: RecordAlbumAdapter.OnRecordAlbumClick {
        override fun onAlbumClick(albumId: Long) {
            Navigator.openRecordAlbum(this@RecordAlbumFragment, albumId)
        }
    }

    private val addClickListener = View.OnClickListener {
        onAddClick(it)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_record_album
    }

    /**
     * The empty state hides both the list and tvAdd; tvAddAlbum stays bound to the same add
     * action.
     */
    private fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        tvAdd.visibility = View.GONE
        recycleView.visibility = View.GONE
    }

    private fun showContentState() {
        emptyView.visibility = View.GONE
        tvAdd.visibility = View.VISIBLE
        recycleView.visibility = View.VISIBLE
    }

    /**
     * Null or empty data shows the empty state and leaves the adapter untouched; otherwise the
     * adapter's list is replaced and load-more stays on only while pagingInfo.hasNext() is true.
     * showContent runs in both cases.
     */
    private fun onFirstPageLoaded(pagingData: PagingData<FollowAlbum>) {
        recycleView.refreshComplete()
        if (pagingData.data.isNullOrEmpty()) showEmptyState()
        else {
            showContentState()
            recycleView.setNoMore(!pagingData.pagingInfo.hasNext())
            getAdapter().albums = pagingData.data
            getAdapter().notifyDataSetChanged()
        }
        showContent()
    }

    /**
     * The refresh spinner is stopped before the error view is shown, so a failed pull-to-refresh
     * does not keep spinning.
     */
    private fun onFirstPageError(e: Throwable) {
        recycleView.refreshComplete()
        showNetworkError()
    }

    private fun getAdapter(): RecordAlbumAdapter {
        return adapterLazy.value
    }

    private fun initRecyclerView() {
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                onRetry()
            }

            override fun onLoadMore() {
                loadNextPage()
            }
        })
        recycleView.setNoMorePaddingBottom(ScreenUtils.dpToPx(context, 60F))
        recycleView.adapter = getAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must happen before getRecordAlbums is used by any load.
        tingApplication.appComponent.inject(this)
        initRecyclerView()
        bindListeners()
    }

    override fun getCurPage2(): Event.Page {
        // Throws if the fragment has no parent, since the page comes from the parent.
        return (parentFragment as BaseAnalyticsFragment?)!!.getCurPage2()
    }

    override fun isPageViewEnabled(): Boolean {
        return false
    }

    override fun isChildFragment(): Boolean {
        return true
    }

    override fun isFloatingBarEnabled(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    /**
     * The request is changed in place before execute; e.g. curPage 2 becomes 3 and the result is
     * appended by onNextPageLoaded.
     */
    private fun loadNextPage() {
        getRecordAlbums.apply {
            pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage + 1)
        }.execute(this::onNextPageLoaded, this::onNextPageError)
    }

    private fun onNextPageLoaded(pagingData: PagingData<FollowAlbum>) {
        recycleView.loadMoreComplete()
        recycleView.setNoMore(!pagingData.pagingInfo.hasNext())
        getAdapter().addAlbums(pagingData.data)
        getAdapter().notifyDataSetChanged()
    }

    /**
     * Undoes the increment from loadNextPage: a failed request for page 3 sets curPage back to 2,
     * so the next load-more asks for page 3 again.
     */
    private fun onNextPageError(e: Throwable) {
        recycleView.loadMoreComplete()
        getRecordAlbums.apply {
            pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage - 1)
        }
    }

    private fun onAddClick(view: View) {
        Navigator.openRecordAlbumEdit(this)
    }

    private fun bindListeners() {
        tvAddAlbum.setOnClickListener(addClickListener)
        tvAdd.setOnClickListener(addClickListener)
        getAdapter().onAlbumClickListener = albumClickListener
    }

    /**
     * Resets curPage to 1 while keeping the other request fields, and the result replaces the list
     * through onFirstPageLoaded.
     */
    override fun onRetry() {
        getRecordAlbums.apply {
            pagingRequest = pagingRequest.copy(curPage = 1)
        }.execute(this::onFirstPageLoaded, this::onFirstPageError)
    }

    fun stopRefreshing() {
        // Called when an album was made, edited or deleted: the list is loaded again (its load ends the refresh).
        recycleView.refresh()
    }
}
