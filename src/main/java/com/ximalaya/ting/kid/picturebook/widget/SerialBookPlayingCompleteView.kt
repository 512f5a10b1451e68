/*
 * Shows the screen that appears when a book in a series finishes playing. It binds the book's
 * title, intro, cover, tags, record count and horizontal record list, and sends the taps on its
 * seven buttons to PlayingCompleteViewActionSupport callbacks. setData drives the state and
 * decides whether the action group or the payment group is visible. The owner must assign
 * playingCompleteViewActionSupport before calling setData, and setData must run before any click,
 * since both are lateinit. Account and purchase notifications only queue a Runnable, which runs
 * when the owner later calls runPendingAction.
 */
package com.ximalaya.ting.kid.picturebook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.domain.model.common.Tag
import com.ximalaya.ting.kid.picturebook.AuthorizationReceiver
import com.ximalaya.ting.kid.picturebook.PlayingCompleteViewActionSupport
import com.ximalaya.ting.kid.picturebook.R
import com.ximalaya.ting.kid.picturebook.adapter.PictureBookItemAdapter
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity
import com.ximalaya.ting.kid.widget.taglayout.TagLayout

/**
 * Serves as the record adapter's selection listener and as an AuthorizationReceiver whose
 * callbacks fill pendingAction.
 */
class SerialBookPlayingCompleteView @JvmOverloads constructor(context: Context,
                                                              attrs: AttributeSet? = null,
                                                              defStyleAttr: Int = -1) : RelativeLayout(context, attrs, defStyleAttr), PictureBookItemAdapter.OnItemSelectedListener, AuthorizationReceiver {

    /**
     * Assigned only in setData; reading it before then throws
     * UninitializedPropertyAccessException, so every click handler depends on setData having run.
     */
    lateinit var pictureBook: PictureBook
        private set
    /**
     * Target for playback after login or purchase: setData resets it to the book itself, and
     * selecting a locked record in the list repoints it to that record.
     */
    private lateinit var currentSelectResId: ResId
    private lateinit var adapter: PictureBookItemAdapter

    /**
     * Holds at most one queued follow-up, so a newer account or purchase event replaces an older
     * one that has not run yet.
     */
    private var pendingAction: Runnable? = null

    /**
     * Must be set before setData, which calls it for button texts and the VIP check whenever the
     * payment group is shown.
     */
    lateinit var playingCompleteViewActionSupport: PlayingCompleteViewActionSupport

    init {
        LayoutInflater.from(context).inflate(R.layout.book_playing_complete_serial, this)
        setBackgroundResource(R.color.bg_playing_complete_page)
        // Giving the root a click listener makes it clickable, so taps on empty areas are consumed
        // here instead of reaching views behind it.
        setOnClickListener {
            onRootClick(it)
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onExitClick(it)
        }
        findViewById<TextView>(R.id.btnReplay).setOnClickListener {
            onReplayClick(it)
        }
        findViewById<TextView>(R.id.btnShare).setOnClickListener {
            onShareClick(it)
        }
        findViewById<TextView>(R.id.btnPayment).setOnClickListener {
            onPaymentClick(it)
        }
        findViewById<TextView>(R.id.btnBuyVip).setOnClickListener {
            onBuyVipClick(it)
        }
        findViewById<TextView>(R.id.btnNext).setOnClickListener {
            onPlayNextClick(it)
        }
        findViewById<TextView>(R.id.btnDetail).setOnClickListener {
            onDetailClick(it)
        }

        // This view is passed as the adapter's listener, so taps on list items come back through
        // onItemSelected.
        adapter = PictureBookItemAdapter(context, this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(PictureBookItemDecoration(context))
    }

    private fun onDetailClick(view: View) {
        // 显示专辑详情
        playingCompleteViewActionSupport.toPictureBookDetailPage(pictureBook.resId, pictureBook)
    }

    private fun onExitClick(view: View) {
        playingCompleteViewActionSupport.onExit(pictureBook)
    }

    private fun onRootClick(view: View) {
        // do nothing

    }

    private fun onReplayClick(view: View) {
        // 重新播放
        playingCompleteViewActionSupport.onReplay(pictureBook.resId, 0, pictureBook)
    }

    private fun onPaymentClick(view: View) {
        playingCompleteViewActionSupport.onPayment(pictureBook)
    }

    private fun onShareClick(view: View) {
        playingCompleteViewActionSupport.onShare(pictureBook)
    }

    private fun onBuyVipClick(view: View) {
        playingCompleteViewActionSupport.onBuyVip(pictureBook)
    }

    private fun onPlayNextClick(view: View) {
        // The next record is worked out from pictureBook's own resId, not from currentSelectResId,
        // and it starts at position 0.
        playingCompleteViewActionSupport.onPlayNext(getNextResId(pictureBook), 0, pictureBook)
    }

    private fun getResIdForRecord(recordId: Long): ResId {
        val index = pictureBook.pictureBookDetail.recordList.indexOfFirst {
            it.recordId == recordId
        }
        // If recordId is not in recordList, this falls back to the book's
        // own resId. Otherwise it builds a type-1 ResId for that same record under the book's
        // groupId.
        return if (index < 0) {
            return pictureBook.resId
        } else {
            ResId(1, pictureBook.pictureBookDetail.recordList[index].recordId, pictureBook.resId.groupId)
        }
    }

    private fun getNextResId(book: PictureBook): ResId {
        val index = book.pictureBookDetail.recordList.indexOfFirst {
            it.recordId == book.resId.id
        }
        // Wraps around: with three records and the current id at index 1 the result is index 2,
        // while index 2 or an id that is not found gives index 0. An empty recordList makes the
        // index-0 access throw.
        return if (index < 0 || index == book.pictureBookDetail.recordList.size - 1) {
            ResId(1, book.pictureBookDetail.recordList[0].recordId, book.resId.groupId)
        } else {
            ResId(1, book.pictureBookDetail.recordList[index + 1].recordId, book.resId.groupId)
        }
    }

    private fun toTagEntities(list: List<Tag>): List<ITagEntity> {
        return mutableListOf<ITagEntity>().apply {
            for (tag in list)
                add(TagEntityWrapper(tag))
        }
    }

    /**
     * A record counts as playable when it is authorized, or when it is a try-out whose freeType is
     * not 2. An id missing from recordList yields false.
     */
    private fun isRecordPlayable(id: ResId): Boolean {
        val record = pictureBook.pictureBookDetail.recordList.find { it.recordId == id.id }
        return if (record != null) {
            if (record.isAuthorized || (record.isTryOut && record.freeType != 2)) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    private fun playAfterAccountChange() {
        // Resumes the current book rather than the selection, starting 1000 past the position the
        // support object reports.
        playingCompleteViewActionSupport.onPlayWithoutDataTrack(pictureBook.resId, playingCompleteViewActionSupport.getCurrentPlayingPosition() + 1000, pictureBook)
    }

    private fun playCurrentSelection() {
        playingCompleteViewActionSupport.onPlayWithoutDataTrack(currentSelectResId, 0, pictureBook)
    }

    private fun playAfterPurchase() {
        // Plays the remembered selection from the start, the same call as playCurrentSelection,
        // and is queued by onPurchaseRes.
        playingCompleteViewActionSupport.onPlayWithoutDataTrack(currentSelectResId, 0, pictureBook)
    }

    /**
     * Each queued action runs at most once: it is cleared right after posting, so a second call
     * does nothing until a new event arrives.
     */
    fun runPendingAction() {
        pendingAction?.let {
            // post defers the action to the view's message queue instead of running it inside the
            // caller's stack.
            post(it)
            pendingAction = null
        }
    }

    override fun onAccountChanged(account: Account?) {
        // A null account queues nothing and leaves any earlier pending action in place.
        account?.let {
            // A tryoutLength other than Long.MAX_VALUE resumes the current book at its position;
            // otherwise the remembered selection plays from 0.
            pendingAction = if (pictureBook.tryoutLength != Long.MAX_VALUE) {
                Runnable(this::playAfterAccountChange)
            } else {
                Runnable(this::playCurrentSelection)
            }
        }
    }

    override fun onItemSelected(record: PictureBookDetail.Record) {
        // Unlike isRecordPlayable, this check ignores freeType: any try-out record counts as open
        // and is played straight away through onMediaClick.
        if (!record.isAuthorized && !record.isTryOut) {
            findViewById<LinearLayout>(R.id.grpAction).visibility = View.GONE
            findViewById<LinearLayout>(R.id.grpPayment).visibility = View.VISIBLE
            // The locked record is remembered so that a later purchase or login can play it
            // through pendingAction.
            currentSelectResId = getResIdForRecord(record.recordId)
            // VIP content shows only the buy-VIP button. Other content shows the payment button,
            // plus buy-VIP unless the account is already VIP. This mirrors the payment branch of
            // setData.
            if (pictureBook.pictureBookDetail.isVipContent()) {
                findViewById<TextView>(R.id.btnPayment).visibility = View.GONE
                findViewById<TextView>(R.id.btnBuyVip).text = playingCompleteViewActionSupport.getVipButtonText()
                findViewById<TextView>(R.id.btnBuyVip).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.btnPayment).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnPayment).text = playingCompleteViewActionSupport.getPaymentButtonText(pictureBook.pictureBookDetail.albumPaymentInfo)
                findViewById<TextView>(R.id.btnBuyVip).text = playingCompleteViewActionSupport.getVipButtonTextForPayment(pictureBook.pictureBookDetail.albumPaymentInfo)
                if (playingCompleteViewActionSupport.isCurrentAccountVip()) {
                    findViewById<TextView>(R.id.btnBuyVip).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.btnBuyVip).visibility = View.VISIBLE
                }
            }
        } else {
            // Here the ResId's group comes from the record's albumId, not from the book's groupId
            // as in getResIdForRecord.
            playingCompleteViewActionSupport.onMediaClick(ResId(1, record.recordId, record.albumId), pictureBook)
        }
    }

    override fun onPurchaseRes(resId: ResId) {
        // Only a type-1 purchase whose id equals this book's groupId queues playback; purchases of
        // anything else are ignored.
        if (resId.resType == 1 && resId.id == pictureBook.resId.groupId) {
            pendingAction = Runnable(this::playAfterPurchase)
        }
    }

    fun setData(pictureBook: PictureBook) {
        this.pictureBook = pictureBook
        // Resets the selection to the book itself, discarding any locked record picked while
        // earlier data was bound.
        currentSelectResId = pictureBook.resId
        findViewById<TextView>(R.id.txtTotal).text = context.getString(R.string.fmt_serial_book_counts, pictureBook.pictureBookDetail.recordList.size)
        findViewById<TagLayout>(R.id.tagLayout).setTagEntities(toTagEntities(pictureBook.pictureBookDetail.tags))
        // The current book's id is passed along with the records, so the adapter can tell which
        // entry is the one now playing.
        adapter.updateData(pictureBook.pictureBookDetail.recordList, pictureBook.resId.id)
        // The action group wins if either the whole detail is authorized or the current record
        // alone is playable.
        if (pictureBook.pictureBookDetail.isAuthorized || isRecordPlayable(pictureBook.resId)) {
            findViewById<LinearLayout>(R.id.grpAction).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.grpPayment).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.grpAction).visibility = View.GONE
            findViewById<LinearLayout>(R.id.grpPayment).visibility = View.VISIBLE
            if (pictureBook.pictureBookDetail.isVipContent()) {
                findViewById<TextView>(R.id.btnPayment).visibility = View.GONE
                findViewById<TextView>(R.id.btnBuyVip).text = playingCompleteViewActionSupport.getVipButtonText()
                findViewById<TextView>(R.id.btnBuyVip).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.btnPayment).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnPayment).text = playingCompleteViewActionSupport.getPaymentButtonText(pictureBook.pictureBookDetail.albumPaymentInfo)
                findViewById<TextView>(R.id.btnBuyVip).text = playingCompleteViewActionSupport.getVipButtonTextForPayment(pictureBook.pictureBookDetail.albumPaymentInfo)
                if (playingCompleteViewActionSupport.isCurrentAccountVip()) {
                    findViewById<TextView>(R.id.btnBuyVip).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.btnBuyVip).visibility = View.VISIBLE
                }
            }
        }


        findViewById<TextView>(R.id.txtTitle).text = pictureBook.pictureBookDetail.title
        findViewById<TextView>(R.id.txtSubtitle).text = pictureBook.pictureBookDetail.shortIntro
        findViewById<AlbumTagImageView>(R.id.imgCover).setVipType(pictureBook.pictureBookDetail.vipType)
        // The Glide context is taken from the cover view itself, and the placeholder shows until
        // coverPath has loaded.
        val build = GlideImageLoader.forContext(ContextUtils.getContext(findViewById<AlbumTagImageView>(R.id.imgCover)))
        build.setUrl(pictureBook.pictureBookDetail.coverPath)
        build.placeholder(R.drawable.bg_place_holder)
        build.into(findViewById<AlbumTagImageView>(R.id.imgCover))
    }

    /**
     * Adapts a Tag to the TagLayout entity interface, exposing only its name as the displayed
     * string.
     */
    private class TagEntityWrapper(private val tag: Tag) : ITagEntity {
        override fun getTagString(): String {
            return tag.name
        }
    }

}
