/*
 * Shows one recorded album, chosen by the album id argument, as a header (title, cover, summary,
 * record count and audit state) above a paged list of its recorded tracks. Pull-to-refresh reloads
 * the header and page 1 of the records. Load-more asks for the next page on the same shared
 * records task and steps the page back if that request fails. Adding records from a dialog
 * triggers a full list refresh, while deleting one removes its row locally and reloads only the
 * header. A player handle, delivered through a listener registered in onViewCreated, decides which
 * row the adapter marks as playing, and it is released when the view is destroyed.
 */
package com.ximalaya.ting.kid.fragment.record

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.ting.android.shareservice.ShareProgressListener
import com.ximalaya.ting.android.shareservice.ShareContent
import com.ximalaya.ting.android.shareservice.ShareContentBuilder
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.adapter.record.RecordAlbumTrackAdapter
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack
import com.ximalaya.ting.kid.domain.rx.upload.AddUgcAlbumRecordsTask
import com.ximalaya.ting.kid.domain.rx.upload.DelUgcAlbumRecordsTask
import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumDetailTask
import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumRecordsTask
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.model.Barrier
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerState
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.ShareUtils
import com.ximalaya.ting.kid.widget.ListDivider
import com.ximalaya.ting.kid.widget.dialog.AddRecordDialog
import com.ximalaya.ting.kid.widget.dialog.RecordMoreDialog
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.miroria.pad.tingkid.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_record_album_detail.*

class AlbumRecordDetailFragment : SlideTitleFragment() {

    // Share icon placed in the title bar's extra view; it is created in onViewCreated and stays
    // hidden until bindAlbum sets its visibility from the audit status.
    private lateinit var imgShare: ImageView
    // Set only by bindAlbum after a successful detail load; the share click listener checks
    // isInitialized and ignores taps until then.
    private lateinit var mAlbum: FollowAlbum

    // All four tasks are filled in by the app component injection in onViewCreated, so none of
    // them may be used before that call.
    @Inject
    lateinit var getRecordAlbumRecords: UgcAlbumRecordsTask

    @Inject
    lateinit var getRecordAlbumDetail: UgcAlbumDetailTask

    @Inject
    lateinit var addUgcRecords: AddUgcAlbumRecordsTask

    @Inject
    lateinit var delUgcRecords: DelUgcAlbumRecordsTask

    // Built on the first share and reused afterwards, so its content reflects the album as it was
    // at that first share.
    private var sharePopup: SharePopupWindow? = null
    // Supplied later by the player helper callback and null until then; bindCurrentTrack passes it
    // as is to PlayerControls.isActive.
    private var playerHandle: PlayerHandle? = null
    // Last media reported by onScheduled; the refresh runnables read it to mark the playing row
    // again.
    private var currentMedia: Media<*>? = null

    // Read once from the arguments; a missing bundle or key yields 0, and that value is then sent
    // to every task.
    private val albumId by lazy {
        arguments?.getLong("arg:album_id") ?: 0L
    }

    // Record ids picked in the add-record dialog go to uploadRecords, and its "more" action opens
    // the reading zone screen.
    private val addRecordListener = object : AddRecordDialog.AddRecordListener {
        override fun addRecords(list: List<Long>) {
            uploadRecords(list)
        }

        override fun recordMore() {
            Navigator.openReadZone(activity)
        }
    }

    // A removal chosen in the per-track dialog goes to deleteRecord with the id the dialog
    // received in showMoreDialog.
    private val recordMoreListener = object : RecordMoreDialog.RecordMoreListener {
        override fun onRemove(recordId: Long) {
            deleteRecord(recordId)
        }
    }

    // Created on first use and kept, so the same dialog instance with its listener is shown each
    // time.
    private val addRecordDialog: AddRecordDialog by lazy {
        AddRecordDialog().apply {
            listener = addRecordListener
        }
    }

    private val recordMoreDialog: RecordMoreDialog by lazy {
        RecordMoreDialog().apply {
            listener = recordMoreListener
        }
    }

    // Lazy so it is built once the fragment has a context; context!! throws if it is first touched
    // while detached.
    private val trackAdapter: RecordAlbumTrackAdapter by lazy {
        RecordAlbumTrackAdapter(context!!)
    }

    private val trackClickListener = object : RecordAlbumTrackAdapter.OnRecordAlbumTrackClick {
        override fun onMoreClick(trackId: Long) {
            showMoreDialog(trackId)
        }

        override fun onTrackClick(track: FollowTrack) {
            // Overwrites setId with readSetId on the clicked track before passing that track to
            // the track screen.
            track.setId = track.readSetId
            Navigator.openUgcTrack(activity, track)
        }
    }

    private val addRecordClickListener = View.OnClickListener {
        showAddRecordDialog()
    }

    override fun getContentLayoutId() = R.layout.fragment_record_album_detail

    override fun getLayoutId() = super.getLayoutId()

    override fun isDividerVisible() = false

    override fun getPlayerGravity(): Int {
        return 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must run before any task is touched; the listeners registered below only fire
        // after this point.
        tingApplication.appComponent.inject(this)

        // Inflated without a parent because it is handed to setRightExtraView; the share icon
        // starts hidden until the album's audit status is known.
        val extraView = LayoutInflater.from(context).inflate(R.layout.view_ugc_album_right_extra, null)
        imgShare = extraView.findViewById<ImageView>(R.id.imgShare)
        imgShare.apply {
            setOnClickListener(shareClickListener)
            visibility = View.GONE
        }
        extraView.findViewById<TextView>(R.id.tvEdit)
                .apply {
                    setOnClickListener(editClickListener)
                }
        setRightExtraView(extraView)
        tvAddRecord.setOnClickListener(addRecordClickListener)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ListDivider(context))
        // Bottom padding of 60 dp, converted to pixels, for the state where no more pages exist.
        recyclerView.setNoMorePaddingBottom(ScreenUtils.dpToPx(context,60f))
        recyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                loadNextRecordPage()
            }

            override fun onRefresh() {
                // The header and the first records page load as two independent requests, and
                // either may finish first.
                refreshAlbumDetail()
                refreshRecords()
            }
        })

        recyclerView.adapter = trackAdapter
        trackAdapter.listener = trackClickListener
        // The handle arrives later through this listener, and until then no row is marked as
        // playing.
        tingApplication.playerHelper.addListener(playerHandleCreatedListener)
    }

    private val playerHandleCreatedListener = PlayerHelper.OnPlayerHandleCreatedListener { handle ->
        playerHandle = handle
        // When the handle arrives, marks the row of any ConcreteTrack media already loaded, then
        // subscribes to state changes for later updates.
        if (handle?.currentMedia is ConcreteTrack) {
            bindCurrentTrack(playerHandle?.currentMedia as ConcreteTrack)
        }
        playerHandle?.addPlayerStateListener(playerStateListener)
    }

    private val playerStateListener = object: PlayerListener() {
        // onScheduled only stores the media; pauses and state changes post a rebind, so the
        // adapter's playing mark follows the player's active state.
        override fun onPaused(track: Media<*>, pauseCause: Barrier?) {
            postTask(refreshCurrentTrackTask)
        }

        override fun onPlayerStateChanged(playerState: PlayerState) {
            postTask(refreshCurrentTrackTask2)
        }

        override fun onScheduled(track: Media<*>) {
            currentMedia = track
        }
    }

    private val refreshCurrentTrackTask = Runnable {
        (currentMedia as? ConcreteTrack)?.let{
            bindCurrentTrack(it)
        }
    }

    private val refreshCurrentTrackTask2 = Runnable {
        (currentMedia as? ConcreteTrack)?.let{
            bindCurrentTrack(it)
        }
    }

    override fun onRetry() {
        super.onRetry()
        recyclerView.refresh()
    }

    private val shareClickListener = View.OnClickListener {
        // Taps before the album detail has loaded do nothing, and so does any audit status other
        // than 0, 1 or 2.
        if (!this::mAlbum.isInitialized) {
            return@OnClickListener
        }
        // audit status: 0 in audit, 1 passed, 2 failed
        when (mAlbum.auditStatus) {
            0 -> {
                showToastFromRes(R.string.ugc_album_in_audit);
            }
            1 -> {
                shareAlbum()
            }
            2 -> {
                showToastFromRes(R.string.ugc_album_audit_fail);
            }
        }
    }

    private val editClickListener = View.OnClickListener {
        Navigator.openRecordAlbumEdit(this, albumId)
    }

    private fun bindCurrentTrack(track: ConcreteTrack) {
        // The second argument tells the adapter whether the player handle is active, alongside the
        // id of the track to mark.
        trackAdapter.setPlayingRecord(track.trackId, PlayerControls.isActive(playerHandle))
    }

    private fun showMoreDialog(trackId: Long) {
        // The dialog is reused, so the track id is set before each show; fragmentManager!! throws
        // if the fragment is detached.
        recordMoreDialog.trackId = trackId
        recordMoreDialog.show(fragmentManager!!, "moreDialog")
    }

    private fun showAddRecordDialog() {
        addRecordDialog.show(fragmentManager!!, "addRecordDialog")
    }

    private fun shareAlbum() {
        if (!this::mAlbum.isInitialized) {
            Log.e(logTag, "Share fail. Album cannot be null")
        }

        // The popup and its content are built only on the first call; later calls just show the
        // existing popup.
        if (sharePopup == null) {
            sharePopup = SharePopupWindow(activity)
            sharePopup?.setShareInfo(object : ShareProgressListener {
                override fun hideProgress() {
                    dismissLoadingDialog()
                }
                override fun showProgress() {
                    showLoadingDialog()
                }
            })
            val shareBuilder = ShareContentBuilder.create()
            // The title uses the selected child's name and falls back to a generic term when there
            // is no child or name.
            shareBuilder.setTitle("来听听${accountService.selectedChild?.name
                    ?: "宝宝"}录制的专辑《${mAlbum.title}》吧")
            shareBuilder.setDescription(mAlbum.shortInfo)
            shareBuilder.setUrl(accountService.getUgcAlbumShareUrl(mAlbum.albumId))
            shareBuilder.setImageUrl(ImageUrlProcessor.getInstance().resizeImageUrl(mAlbum.coverPath, 0.35f))
            shareBuilder.setSource("recordAlbum")
            val shareContent: ShareContent = shareBuilder.build()
            sharePopup?.shareContent = shareContent
        }
        sharePopup?.showAtBottom()
    }

    private fun uploadRecords(ids: List<Long>) {
        // An empty selection sends no request and shows no loading dialog.
        if (ids.isEmpty()) {
            return
        }
        showLoadingDialog()
        addUgcRecords.apply {
            setTrackIds(ids)
            setAlbumId(this@AlbumRecordDetailFragment.albumId)
        }.execute({
            // A true result shows success and refreshes the list; a false result and an error both
            // report failure, and the loading dialog is dismissed in every branch.
            if (it) {
                showToastFromRes(R.string.add_upload_record_success)
                dismissLoadingDialog()
                recyclerView.refresh()
            } else {
                dismissLoadingDialog()
                showToastFromRes(R.string.add_upload_record_fail)
            }
        }, {
            dismissLoadingDialog()
            showToastFromRes(R.string.add_upload_record_fail)
        })
    }

    private fun updateEmptyView() {
        // Switches between the empty view and the list based only on the rows the adapter
        // currently holds.
        if (trackAdapter.getTracks().isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    private fun deleteRecord(recordId: Long) {
        // Id 0 is treated as no record and ignored.
        if (recordId == 0L)
            return

        delUgcRecords.apply {
            setTrackIds(listOf(recordId))
            setAlbumId(this@AlbumRecordDetailFragment.albumId)
        }.execute({
            // On success the row is dropped locally instead of refetching the page, and the header
            // is then reloaded so the record count catches up; deletes show no loading dialog.
            if (it) {
                trackAdapter.removeTrack(recordId)
                updateEmptyView()
                refreshAlbumDetail()
                showToastFromRes(R.string.del_upload_record_success)
            } else {
                showToastFromRes(R.string.t_delete_failure)
            }
        }, {
            showToastFromRes(R.string.t_delete_failure)
        })
    }

    private fun bindAlbum(album: FollowAlbum) {
        this.mAlbum = album
        tvName.text = album.title
        GlideRequestFactory.withFragment(this).load(album.coverPath).into(img_cover)
        tvShortInfo.text = album.shortInfo
        tvRecordCount.text = String.format(
                getString(R.string.upload_item_album_record_count), album.trackCount)
        // For status 1 or 2 the share icon is shown only when ShareUtils.isKidAppActive() returns
        // true, while status 0 hides it whatever that returns.
        var isXMChannel = ShareUtils.isKidAppActive()
        when (album.auditStatus) {
            0 -> {
                tvAuditState.setText(R.string.ugc_album_in_audit)
                tvAuditState.visibility = View.VISIBLE
                tvAuditState.setTextColor(ContextCompat.getColor(context!!, R.color.text_highlight))
                imgShare.visibility = View.GONE
            }
            1 -> {
                tvAuditState.visibility = View.GONE
                imgShare.visibility = if (isXMChannel) View.VISIBLE else View.GONE
            }
            2 -> {
                tvAuditState.setText(R.string.ugc_album_audit_fail)
                tvAuditState.visibility = View.VISIBLE
                tvAuditState.setTextColor(ContextCompat.getColor(context!!, R.color.option_error))
                imgShare.visibility = if (isXMChannel) View.VISIBLE else View.GONE
            }
        }
    }

    private fun loadNextRecordPage() {
        getRecordAlbumRecords.apply {
            // Advances the shared request before executing, so page 3 becomes 4; on error the page
            // is set back to 3, and the next load-more asks for 4 again.
            pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage + 1)
            setAlbumId(this@AlbumRecordDetailFragment.albumId)
        }.execute({
            recyclerView.loadMoreComplete()
            // The list is told nothing more remains once the paging info reports no next page.
            recyclerView.setNoMore(!it.pagingInfo.hasNext())
            trackAdapter.addTracks(it.data)
        }, {
            recyclerView.loadMoreComplete()
            getRecordAlbumRecords.apply {
                pagingRequest = pagingRequest.copy(curPage = pagingRequest.curPage - 1)
            }
        })
    }

    fun refreshAlbumDetail() {
        // Success binds the album and switches to the content state, while failure shows the
        // network error state.
        getRecordAlbumDetail.apply {
            setAlbumId(this@AlbumRecordDetailFragment.albumId)
        }.execute({
            bindAlbum(it)
            showContent()
        }, {
            showNetworkError()
        })
    }

    private fun refreshRecords() {
        getRecordAlbumRecords.apply {
            // Resets paging to page 1 so that later load-more calls continue from page 2; on
            // failure only the refresh indicator stops and the old rows stay.
            pagingRequest = pagingRequest.copy(curPage = 1)
            setAlbumId(this@AlbumRecordDetailFragment.albumId)
        }.execute({
            recyclerView.refreshComplete()
            recyclerView.setNoMore(!it.pagingInfo.hasNext())
            // Replaces the rows, notifies the adapter explicitly and then updates the empty view.
            trackAdapter.setTracks(it.data)
            trackAdapter.notifyDataSetChanged()
            updateEmptyView()
        }, {
            recyclerView.refreshComplete()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player handle together with the view, but the playerHandle field itself is
        // not cleared.
        playerHandle?.release()
    }
}
