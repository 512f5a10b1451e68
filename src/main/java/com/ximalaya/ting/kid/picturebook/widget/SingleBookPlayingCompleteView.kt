/*
 * Full-page RelativeLayout shown when a single picture book finishes playing. Its buttons forward
 * to playingCompleteViewActionSupport along with the current pictureBook.
 * playingCompleteViewActionSupport has to be assigned before setData, because setData asks it for
 * button text and VIP status. setData has to run before any button is clicked, because the
 * handlers read the lateinit pictureBook. Account-change and purchase callbacks do not act right
 * away: each stores a pending Runnable, and runPendingAction later posts it to the view's queue,
 * where it restarts playback 1000 past the current position without a data track.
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

import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.picturebook.AuthorizationReceiver
import com.ximalaya.ting.kid.picturebook.PlayingCompleteViewActionSupport
import com.ximalaya.ting.kid.picturebook.R
import com.ximalaya.ting.kid.widget.AlbumTagImageView

class SingleBookPlayingCompleteView : RelativeLayout, AuthorizationReceiver {

    /**
     * Holds at most one action; a later callback replaces an earlier one that has not run yet.
     */
    private var pendingAction: Runnable? = null

    /**
     * The setter is private, so only setData can assign this.
     */
    lateinit var pictureBook: PictureBook
        private set
    /**
     * If read before assignment, it throws UninitializedPropertyAccessException from setData or
     * from any click handler.
     */
    lateinit var playingCompleteViewActionSupport: PlayingCompleteViewActionSupport

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(
                R.layout.book_playing_complete_single,
                this
        )
        setBackgroundResource(R.color.bg_playing_complete_page)
        setOnClickListener {
            onRootClicked(it)
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onExitClicked(it)
        }
        findViewById<TextView>(R.id.btnReplay).setOnClickListener {
            onReplayClicked(it)
        }
        findViewById<TextView>(R.id.btnShare).setOnClickListener {
            onShareClicked(it)
        }
        findViewById<TextView>(R.id.btnPayment).setOnClickListener {
            onPaymentClicked(it)
        }
        findViewById<TextView>(R.id.btnBuyVip).setOnClickListener {
            onBuyVipClicked(it)
        }
    }

    private fun onRootClicked(view: View) {
        // Consumes clicks so they don't reach the views underneath.
    }

    private fun onExitClicked(view: View) {
        playingCompleteViewActionSupport.onExit(pictureBook)
    }

    private fun onReplayClicked(view: View) {
        // A replay always restarts the same book at position 0.
        playingCompleteViewActionSupport.onReplay(pictureBook.resId, 0, pictureBook)
    }

    private fun onShareClicked(view: View) {
        playingCompleteViewActionSupport.onShare(pictureBook)
    }

    private fun onPaymentClicked(view: View) {
        playingCompleteViewActionSupport.onPayment(pictureBook)
    }

    private fun onBuyVipClicked(view: View) {
        playingCompleteViewActionSupport.onBuyVip(pictureBook)

    }

    /**
     * The start position is the current position plus 1000; for example, a current position of
     * 5000 resumes at 6000.
     */
    private fun playWithoutDataTrackOnAccountChanged() {
        playingCompleteViewActionSupport.onPlayWithoutDataTrack(
            pictureBook.resId,
            playingCompleteViewActionSupport.getCurrentPlayingPosition() + 1000,
            pictureBook
        )
    }

    /**
     * It passes the same arguments as the account-change variant, so both triggers resume at the
     * same point.
     */
    private fun playWithoutDataTrackOnPurchase() {
        playingCompleteViewActionSupport.onPlayWithoutDataTrack(
            pictureBook.resId,
            playingCompleteViewActionSupport.getCurrentPlayingPosition() + 1000,
            pictureBook
        )
    }

    override fun onAccountChanged(account: Account?) {
        // A null account stores nothing and leaves any earlier pending action in place.
        if (account != null) {
            pendingAction = Runnable {
                playWithoutDataTrackOnAccountChanged()
            }
        }
    }

    override fun onPurchaseRes(resId: ResId) {
        // Only a purchase with resType 1 whose id equals the book's groupId schedules playback;
        // any other purchase is ignored. pictureBook must already be set.
        if (resId.resType == 1 && resId.id == pictureBook.resId.groupId) {
            pendingAction = Runnable {
                playWithoutDataTrackOnPurchase()
            }
        }
    }

    /**
     * Posting makes the action run after the current message, and clearing the field means each
     * stored action is posted only once.
     */
    fun runPendingAction() {
        pendingAction?.let {
            post(it)
            pendingAction = null
        }
    }

    fun setData(pictureBook: PictureBook) {
        this.pictureBook = pictureBook
        // Authorized books show grpAction with the finished-reading tip. All other books get the
        // try-out tip and grpPayment instead.
        if (pictureBook.pictureBookDetail.isAuthorized) {
            findViewById<TextView>(R.id.txtTips)
                .setText(R.string.lbl_picture_book_playing_complete)
            findViewById<LinearLayout>(R.id.grpAction).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.grpPayment).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txtTips)
                .setText(R.string.lbl_picture_book_tryout_complete)
            findViewById<LinearLayout>(R.id.grpAction).visibility = View.GONE
            findViewById<LinearLayout>(R.id.grpPayment).visibility = View.VISIBLE
            // VIP content offers only the buy-VIP button, and its text comes from
            // getVipButtonText.
            if (pictureBook.pictureBookDetail.isVipContent()){
                findViewById<TextView>(R.id.btnPayment).visibility = View.GONE
                findViewById<TextView>(R.id.btnBuyVip).apply {
                    text = playingCompleteViewActionSupport.getVipButtonText()
                    visibility = View.VISIBLE
                }
            } else {
                // Paid content shows the payment button, labelled from albumPaymentInfo, which may
                // be null.
                findViewById<TextView>(R.id.btnPayment).apply {
                    visibility = View.VISIBLE
                    text = playingCompleteViewActionSupport.getPaymentButtonText(
                        pictureBook.pictureBookDetail.albumPaymentInfo
                    )
                }
                findViewById<TextView>(R.id.btnBuyVip).apply {
                    text = playingCompleteViewActionSupport.getVipButtonTextForPayment(
                        pictureBook.pictureBookDetail.albumPaymentInfo
                    )
                    // The buy-VIP option is hidden when the account is already VIP, which leaves
                    // only the payment button.
                    if (playingCompleteViewActionSupport.isCurrentAccountVip()) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                    }
                }
            }

        }
        // Title, intro and cover are filled in on every branch, whether or not the book is
        // authorized.
        findViewById<TextView>(R.id.txtTitle).text = pictureBook.pictureBookDetail.title
        findViewById<TextView>(R.id.txtSubtitle).text = pictureBook.pictureBookDetail.shortIntro
        findViewById<AlbumTagImageView>(R.id.imgCover).apply {
            // Unlike the adapter, which passes 0 for tried-out or authorized records, the cover
            // here always shows the book's own vipType.
            setVipType(pictureBook.pictureBookDetail.vipType)
            GlideImageLoader.forContext(ContextUtils.getContext(this)).run {
                setUrl(pictureBook.pictureBookDetail.coverPath)
                placeholder(R.drawable.bg_place_holder)
                into(this@apply)
            }
        }
    }

}
