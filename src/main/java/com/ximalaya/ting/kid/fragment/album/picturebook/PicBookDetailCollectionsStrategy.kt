/*
 * Shows the record list of a picture-book collection in a PicBookCollectionsFragment and keeps its
 * selected record matched to what the player is playing. onInit stores the album id and listener
 * and registers for player-handle creation. When the handle arrives, a record is selected with
 * listener notification, and a state listener is attached that only flags media changes.
 * onDataLoadSuccess must run before onShowUI, which dereferences the detail. onResumeView makes
 * one notifying selection once the detail is loaded, then a silent reselection after each flagged
 * media change.
 */
package com.ximalaya.ting.kid.fragment.album.picturebook

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.fragment.album.OnPicBookRecordSelectedListener
import com.ximalaya.ting.kid.fragment.album.PicBookCollectionsFragment
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia

class PicBookDetailCollectionsStrategy : PicBookDetailStrategy {


    /**
     * The handle may arrive before the detail is loaded; updateSelectedRecord then returns early,
     * and the first onResumeView with a loaded detail repeats the selection. Each callback adds
     * another state listener.
     */
    private val playerHandleCreatedListener: PlayerHelper.OnPlayerHandleCreatedListener =
        object : PlayerHelper.OnPlayerHandleCreatedListener {
            override fun onPlayerHandleCreated(it: PlayerHandle) {
                playerHandle = it
                Log.w("TingTest", "PicBookDetailCollectionsStrategy onPlayerHandleCreated() $playerHandle")
                updateSelectedRecord(false)
                playerHandle?.addPlayerStateListener(PlayerStateListener())
            }
        }

    /**
     * Only sets a flag; the record is reselected silently on the next onResumeView, not on the
     * player callback.
     */
    private inner class PlayerStateListener : PlayerListener() {
        override fun onPlayingMedia(media: Media<*>?) {
            Logger2.d("PicBookDetailCollectionsStrategy", "onPlayingMedia >>>> media=$media")
            super.onPlayingMedia(media)

            needsRecordUpdate = true
        }
    }

    /**
     * The media id gives the book's group id and the record id. A different group falls back to
     * selectFirstRecord. A record missing from the detail changes nothing. Example: albumId 10,
     * media group 10, record 7 found, selects 7. Silent selection skips the listener callback.
     */
    private fun selectRecordForMedia(media: PictureBookMedia, isSilence : Boolean) {
        val resId = media.mediaId.getResId2()
        val pictureBookId: Long = resId.groupId
        val recordId: Long = resId.id
        if (albumId != pictureBookId) {
            selectFirstRecord(isSilence)
        } else {
            val record = pictureBookDetail!!.getRecord(recordId)
            if (record != null) {
                // 因为是沉默选中的
                if (isSilence) {
                    setSelectedRecordId(recordId)
                } else {
                    listener!!.onPicBookRecordSelected(record, false)
                    setSelectedRecordId(recordId)
                }
            }
        }
    }

    /**
     * Does nothing once a record is selected, so a foreign media never overrides an existing
     * choice; an empty record list keeps -1.
     */
    private fun selectFirstRecord(isSilence: Boolean) {
        if (selectedRecordId == -1L) {
            val firstRecord =
                pictureBookDetail!!.recordList.firstOrNull()
            if (firstRecord != null) {
                // 如果静默选中
                if (isSilence) {
                    setSelectedRecordId(firstRecord.recordId)
                } else {
                    listener!!.onPicBookRecordSelected(firstRecord, false)
                    setSelectedRecordId(firstRecord.recordId)
                }
            }
        }
    }

    /**
     * The fragment may not exist yet; onShowUI then passes selectedRecordId to newInstance.
     */
    private fun setSelectedRecordId(recordId : Long) {
        selectedRecordId = recordId
        collectionFragment?.selectRecordId(selectedRecordId)
    }

    /**
     * Single books have no record list to select from, so they are skipped along with a missing
     * handle or detail.
     */
    private fun updateSelectedRecord(isSilence : Boolean) {
        Logger2.e(
            "PicBookDetailFragment",
            "mPlayerHandle is init = [${playerHandle != null}], mPictureBookDetail is init = [${pictureBookDetail != null}]"
        )
        if (playerHandle == null || pictureBookDetail == null || pictureBookDetail!!.isSingleBook()) {
            return
        }
        val media = playerHandle!!.currentMedia
        Logger2.e(
            "PicBookDetailFragment",
            "updateSelectedRecord >>>> media=$media"
        )
        // Media of any other type, or none, selects the first record.
        if (media is PictureBookMedia) {
            selectRecordForMedia(media, isSilence)
        } else {
            selectFirstRecord(isSilence)
        }
    }

    private fun addFragment(
        fragmentManager: FragmentManager,
        layoutResId: Int,
        fragment: Fragment
    ) {
        val ft = fragmentManager.beginTransaction()
        // Replace swaps out whatever occupies the container, tagging the fragment with its class
        // name.
        ft.replace(layoutResId, fragment, fragment.javaClass.simpleName)
        ft.commit()
    }

    private var playerHandle: PlayerHandle? = null

    private var pictureBookDetail: PictureBookDetail? = null

    private var collectionFragment: PicBookCollectionsFragment? = null
    private var albumId: Long = -1L
    private var listener: OnPicBookRecordSelectedListener? = null

    override fun onInit(
        albumId: Long,
        listener: OnPicBookRecordSelectedListener
    ) {
        this.albumId = albumId
        this.listener = listener
        PlayerHelper.getInstance().addListener(playerHandleCreatedListener)
    }

    override fun onDataLoadSuccess(detail: PictureBookDetail) {
        this.pictureBookDetail = detail
    }

    /**
     * Creates the fragment on the first call; later calls only refresh its record list.
     */
    override fun onShowUI(fragmentManager: FragmentManager, containerId: Int, limitFree: Boolean) {
        if (collectionFragment == null) {
            collectionFragment = PicBookCollectionsFragment.newInstance(albumId, pictureBookDetail!!.recordList, selectedRecordId, limitFree)
            addFragment(fragmentManager, containerId, collectionFragment!!)
        } else {
            collectionFragment!!.updateRecordList(pictureBookDetail!!.recordList)
        }
    }

    /**
     * Cleared only after the detail has loaded, so the notifying selection runs exactly once with
     * data available.
     */
    private var initialUpdatePending = true

    override fun onResumeView() {
        if (initialUpdatePending && pictureBookDetail != null) {
            initialUpdatePending = false
            updateSelectedRecord(false)
        }
        // Both blocks may run in the same call: the notifying selection first, then a silent one.
        if (needsRecordUpdate) {
            needsRecordUpdate = false
            updateSelectedRecord(true)
        }
    }

    /**
     * Set when the playing media changes; triggers a silent record update on resume.
     */
    private var needsRecordUpdate = false

    /**
     * Id of the currently selected record, -1 if none is selected yet.
     */
    private var selectedRecordId: Long = -1L

    /**
     * Always silent, so the listener is not called back for a book change it reported.
     */
    override fun onPictureBookChanged(pictureBookMedia: PictureBookMedia) {
        selectRecordForMedia(pictureBookMedia, true)
    }

    /**
     * Releases the player handle if one was created.
     */
    override fun onDestroy() {
        playerHandle?.release()
    }
}
