/*
 * Hosts a landscape picture-book player, feeding a PlayingRequest into the kidPictureBookView
 * widget and answering the widget's host and analytics callbacks. A request arrives through the
 * fragment arguments in onCreate, or later through handleIntent, and is applied once the view
 * exists. The widget then calls back for sharing, paging, payment, VIP purchase, next, replay and
 * exit, and each of these logs a click event and opens a popup, dialog or new playing screen.
 * Purchase and not-on-shelf dialogs report back through the BaseDialogFragmentCallback methods,
 * which log the choice, unlock screen orientation or close the fragment.
 */
package com.ximalaya.ting.kid.fragment.book

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.view.View

import com.ximalaya.ting.kid.MainActivity
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.analytics.PlaySource
import com.ximalaya.ting.kid.data.web.net.http.HttpClient
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import com.ximalaya.ting.kid.fragment.LandscapeImmersiveFragment
import com.ximalaya.ting.kid.fragment.album.AlbumFactoryFragment
import com.ximalaya.ting.kid.fragment.album.PicBookDetailFragment
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.picturebook.PictureBookDetailView
import com.ximalaya.ting.kid.picturebook.widget.KidPictureBookView
import com.ximalaya.ting.kid.playing.PlayingLauncher
import com.ximalaya.ting.kid.playing.PlayingRequest
import com.ximalaya.ting.kid.service.play.PlayingStatisticsService
import com.ximalaya.ting.kid.util.AlbumNavigator
import com.ximalaya.ting.kid.util.BitmapUtils
import com.ximalaya.ting.kid.util.ScreenOrientationHelper
import com.ximalaya.ting.kid.util.VipUtil
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialogVip
import com.ximalaya.ting.kid.widget.dialog.BaseDialog
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog
import com.ximalaya.ting.kid.widget.picturebook.PictureBookDetailViewImpl
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow
import com.ximalaya.ting.kid.widget.popup.SharePopup
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia
import com.ximalaya.ting.android.shareservice.ShareContent
import kotlinx.android.synthetic.main.fragment_playing_picture_book_1.*

class PictureBookPlayingFragment : LandscapeImmersiveFragment(), BaseDialogFragmentCallback,
    KidPictureBookView.AnalyticSupport,
    KidPictureBookView.HostSupport {

    private val requestCodeVip = 2
    private val requestCodeNotOnShelf = 4
    private val requestCodeSinglePurchase = 5
    private val requestCodeVipPurchase = 6
    private var sharePopupWindow: SharePopup? = null
    private val shareContent = ShareContent()
    private var pictureBook: PictureBook? = null
    private var notOnShelfDialog: BaseDialog? = null
    private var vipPurchaseDialog: VipPurchaseDialog? = null
    private var albumPurchaseDialog: AlbumPurchaseDialog? = null
    private var albumPurchaseDialogVip: AlbumPurchaseDialogVip? = null
    // Holds the request last applied; onCreate sets it from the arguments and handleIntent
    // replaces it, and every click event uses its resId as the page id.
    lateinit var playingRequest: PlayingRequest

    override fun getLayoutId2() = R.layout.fragment_playing_picture_book_1

    override fun getCurrentPlayingPosition() = 0L

    override fun isTopFragment() = false

    override fun initSwipeLayout(): Boolean {
        return false
    }

    // A request found in the new intent replaces the current one and is reloaded at once; with no
    // request the current playback is left alone, and true is returned either way.
    override fun handleIntent(intent: Intent?): Boolean {
        super.handleIntent(intent)
        val request = if (intent != null)
            intent.getParcelableExtra<PlayingRequest>(PlayingRequest.DESERIALIZE_KEY) else null
        if (request != null) {
            playingRequest = request
            loadPlayingRequest(playingRequest)
        }
        return true
    }

    // Does nothing until the layout is inflated, so a request read in onCreate takes effect only
    // when onViewCreated calls this again. The book is saved under "last_playing_track" first.
    // After that, a request flagged as already prepared reuses the player's state, and any other
    // request binds resId at its position and starts playback.
    private fun loadPlayingRequest(request: PlayingRequest) {
        if (kidPictureBookView == null) return

        dataStore.put(
            "last_playing_track",
            PictureBookMedia(PictureBookMedia.Id(request.resId))
        )

        if (request.isPlayerPrepared) {
            kidPictureBookView.prepareByPlayer()
        } else {
            kidPictureBookView.bindPlayer(request.resId, request.position)
            kidPictureBookView.start()
        }
    }

    // A new detail view is built on every call, wired to the child fragment manager so it can show
    // fragments inside this one.
    override fun getPictureBookDetailView(): PictureBookDetailView {
        val view = PictureBookDetailViewImpl(mBaseActivity)
        view.setFragmentManager(childFragmentManager)
        return view
    }

    override fun onResumeView() {
        super.onResumeView()
        kidPictureBookView.resume()
    }

    // The lifecycle helper's onEnter here is matched by onExit in onDestroy. The arguments must be
    // present and hold a PlayingRequest, or the !! throws.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tingApplication.lifecycleHelper.onEnter()
        playingRequest = arguments!!.getParcelable(PlayingRequest.DESERIALIZE_KEY)
        PlayingStatisticsService.getInstance().record(
            PlaySource(rootPage, applyStatusBarColor())
        )
    }

    // Injection runs before the widget is set up, because the later steps use injected members.
    // The widget gets its HTTP client and callbacks before the request is loaded. The detail page
    // underneath is marked as in the background until onDestroyView clears the flag.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tingApplication.appComponent.inject(this)
        kidPictureBookView.init(HttpClient.getInstance().client)
        kidPictureBookView.setAnalyticSupport(this)
        kidPictureBookView.setHostSupport(this)
        kidPictureBookView.setActionListener(PictureBookActionListener(this))
        loadPlayingRequest(playingRequest)
        findPicBookDetailFragment()?.setInBackground(true)
    }

    override fun onDestroy() {
        tingApplication.lifecycleHelper.onExit()
        super.onDestroy()
    }

    // Reverses onViewCreated: closes the share popup, restores the status bar when hosted by
    // MainActivity, and puts the detail page back in the foreground.
    override fun onDestroyView() {
        sharePopupWindow?.dismiss()
        (mBaseActivity as? MainActivity)?.resetStatusBar()
        findPicBookDetailFragment()?.setInBackground(false)
        super.onDestroyView()
    }

    // Topmost PicBookDetailFragment hosted by the previous AlbumFactoryFragment, if any
    private fun findPicBookDetailFragment(): PicBookDetailFragment? {
        // Only looks at the fragment directly beneath this one, and only when it is an
        // AlbumFactoryFragment.
        val factory = mBaseActivity.getPrevFragment(this) ?: return null
        if (factory !is AlbumFactoryFragment) return null
        val fragments = factory.childFragmentManager.fragments
        // Walks the child list from last to first, so for [A, PicBookDetail1, B, PicBookDetail2]
        // it returns PicBookDetail2. return@let leaves only the lambda, giving its value to the
        // method.
        return fragments
            .listIterator(fragments.size)
            .let {
                while (it.hasPrevious()) {
                    val next = it.previous()
                    if (next is PicBookDetailFragment) {
                        return@let next
                    }
                }
                return@let null
            }
    }

    // Builds the page descriptor that every click event here attaches as its current page.
    override fun scheduleStateUpdate(): Event.Page {
        return Event.Page()
            .setPage("open_book_track")
            .setPageId(playingRequest.resId.id)
    }

    override fun onShare(pictureBook: PictureBook) {
        showSharePopup(pictureBook, true, if (pictureBook.pictureBookDetail.isSingleBook)
            "single_book" else "collection_book")
    }

    // The dialog is built once and reused on later calls. It has one button and cannot be
    // cancelled, and its click closes this fragment through onDialogClick.
    override fun showMediaNotOnShelfDialog() {
        if (notOnShelfDialog == null) {
            notOnShelfDialog = BaseDialog.BaseDialogBuilder().let {
                it.setMessage(R.string.book_not_on_shelf_dialog_text)
                it.setLayoutId(R.layout.dialog_base_one_button)
                it.setPositiveButton(R.string.known)
                it.setCancelable(false)
                it.build()
            }
        }
        showDialog(notOnShelfDialog, requestCodeNotOnShelf)
    }

    // Free flow is reported only when the host is MainActivity; any other activity gives false.
    override fun isFreeFlowEnabled(): Boolean {
        return if (activity is MainActivity) {
            (activity as MainActivity).isFreeFlow
        } else {
            false
        }
    }

    override fun onDialogShow(dialogFragment: BaseDialogFragment?) {}

    // Dismiss and cancel both unlock screen orientation. Cancel also logs a "close" purchase
    // click.
    override fun onDialogDismiss(dialogFragment: BaseDialogFragment?) {
        ScreenOrientationHelper.unlock(mBaseActivity)
    }

    override fun onDialogCancel(dialogFragment: BaseDialogFragment?) {
        trackPurchaseClick("close")
        ScreenOrientationHelper.unlock(mBaseActivity)
    }

    // The dialog is matched by comparing it with the stored dialog fields. For
    // albumPurchaseDialog, which == -1 logs a VIP purchase and any other value a single purchase,
    // and the two paths pass opposite boolean pairs to openPurchase. albumPurchaseDialogVip
    // ignores which.
    override fun onDialogClick(dialogFragment: BaseDialogFragment?, which: Int) {
        when (dialogFragment) {
            vipPurchaseDialog -> {
                if (which == -1) {
                    trackPurchaseClick("vip_purchase")
                    AlbumNavigator.openPurchase(mBaseActivity, playingRequest.resId.id, false, true)
                }
            }
            albumPurchaseDialog -> {
                if (which == -1) {
                    trackPurchaseClick("vip_purchase")
                    AlbumNavigator.openPurchase(mBaseActivity, playingRequest.resId.id, false, true)
                } else {
                    trackPurchaseClick("single-purchase")
                    AlbumNavigator.openPurchase(mBaseActivity, playingRequest.resId.id, true, false)
                }
            }
            albumPurchaseDialogVip -> {
                trackPurchaseClick("vip_price_purchase")
                AlbumNavigator.openPurchase(mBaseActivity, playingRequest.resId.id, true, false)
            }
            notOnShelfDialog -> {
                finishSelf()
            }
        }
    }

    // The popup and its content are filled only on the first call. Later calls store the new book
    // but show the content built from the first one.
    private fun showSharePopup(pictureBook: PictureBook, track: Boolean, module: String) {
        if (track) {
            trackClickEvent("share", module)
        }
        this.pictureBook = pictureBook
        if (sharePopupWindow == null) {
            sharePopupWindow = SharePopup(mBaseActivity)
            shareContent.shareType = 4
            shareContent.title = pictureBook.pictureBookDetail.title
            shareContent.description = pictureBook.pictureBookDetail.shortIntro
            shareContent.url = pictureBook.pictureBookDetail.shareUrl
            shareContent.miniProgramPath = pictureBook.pictureBookDetail.shareMiniProgramPath
            // The thumbnail is compressed from a mutable copy with 32 * 1024 = 32768, and the
            // image from the original bitmap with 128 * 1024 = 131072, so the two compress calls
            // work on separate bitmaps.
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.share_bookfans_avatar)
            shareContent.thumb = BitmapUtils.compress(bitmap.copy(bitmap.config, true), 32 * 1024L, true)
            shareContent.setImage(BitmapUtils.compress(bitmap, 128 * 1024L, true))
            sharePopupWindow!!.setShareContent(shareContent)
        }
        sharePopupWindow!!.show()
    }

    private fun trackClickEvent(item: String, module: String) {
        Event().setServiceId("click")
            .setCurPage(scheduleStateUpdate())
            .setCurItem(Event.Item().setModule(module).setItem(item)).send()
    }

    // Logs which book was opened, then launches it through PlayingLauncher with position 0.
    override fun onMediaClick(resId: ResId, pictureBook: PictureBook) {
        Event().setServiceId("click")
            .setCurPage(scheduleStateUpdate())
            .setCurItem(
                Event.Item()
                    .setModule(if (pictureBook.pictureBookDetail.isSingleBook) "single_book" else "collection_book")
                    .setItemId(resId.id)
                    .setItem("click_open_book")
            ).send()
        PlayingLauncher.instance.launch(activity as BaseActivity, PlayingRequest(resId, false, 0, true))
    }

    // This fragment is closed before the detail page is opened, and opening it is handed to
    // DetailPageRunnable on the UI thread.
    override fun toPictureBookDetailPage(resId: ResId, pictureBook: PictureBook) {
        trackClickEvent("introduction", "collection_book")
        finishSelf()
        mBaseActivity.runOnUiThread(DetailPageRunnable(this, resId))
    }

    // Forwards each page turn, with its position and start and end times, to the statistics
    // service.
    override fun onUserPaging(position: Int, start: Long, end: Long) {
        PlayingStatisticsService.getInstance().record(
            PlayingStatisticsService.PagingEvent(position, start, end)
        )
    }

    // The logged item depends on VIP status: "vip_purchase_discount" for VIP accounts and
    // "single_purchase" for others. The QR popup then gets the book's payment info.
    override fun onPayment(pictureBook: PictureBook) {
        trackClickEvent(
            if (isCurrentAccountVip()) "vip_purchase_discount" else "single_purchase",
            if (pictureBook.pictureBookDetail.isSingleBook) "single_book" else "collection_book"
        )
        AlbumPaymentQrCodePopupWindow(
            mBaseActivity,
            serviceComponent,
            pictureBook.pictureBookDetail.albumPaymentInfo
        ).show()
    }

    override fun onBuyVip(pictureBook: PictureBook) {
        trackClickEvent(
            "vip_purchase",
            if (pictureBook.pictureBookDetail.isSingleBook) "single_book" else "collection_book"
        )
        // The VIP purchase screen is opened for the book's groupId, not its id.
        AlbumNavigator.openVipPurchase(this, pictureBook.resId.groupId)
    }

    // Next and replay launch the same kind of request and differ only in the logged item.
    // position.toInt() keeps only the low 32 bits, so a Long outside the Int range changes value.
    override fun onPlayNext(resId: ResId, position: Long, pictureBook: PictureBook) {
        trackClickEvent(
            "next",
            if (pictureBook.pictureBookDetail.isSingleBook) "single_book" else "collection_book"
        )
        PlayingLauncher.instance.launch(
            activity as BaseActivity,
            PlayingRequest(resId, false, position.toInt(), true)
        )
    }

    override fun onReplay(resId: ResId, position: Long, pictureBook: PictureBook) {
        trackClickEvent(
            "repeat",
            if (pictureBook.pictureBookDetail.isSingleBook) "single_book" else "collection_book"
        )
        PlayingLauncher.instance.launch(
            activity as BaseActivity,
            PlayingRequest(resId, false, position.toInt(), true)
        )
    }

    // Same launch as next and replay, but no click event is sent.
    override fun onPlayWithoutDataTrack(resId: ResId, position: Long, pictureBook: PictureBook) {
        PlayingLauncher.instance.launch(
            activity as BaseActivity,
            PlayingRequest(resId, false, position.toInt(), true)
        )
    }

    override fun onExit(pictureBook: PictureBook) {
        finishSelf()
    }

    override fun getVipButtonText(): CharSequence {
        return VipUtil.getVipPurchaseButtonText()
    }

    // A null payment info gives an empty label. Otherwise the VIP price is formatted into the
    // string resource and parsed as HTML.
    override fun getVipButtonTextForPayment(albumPaymentInfo: AlbumPaymentInfo?): CharSequence {
        if (albumPaymentInfo == null) return ""
        return Html.fromHtml(
            getString(
                R.string.payment_button_vip_format, VipUtil.formatPrice(
                    albumPaymentInfo.vipPrice
                )
            )
        )
    }

    // VIP accounts see the VIP price in an HTML-parsed label, and other accounts see the regular
    // price in a plain formatted string. A null payment info gives "".
    override fun getPaymentButtonText(albumPaymentInfo: AlbumPaymentInfo?): CharSequence {
        if (albumPaymentInfo == null) return ""
        return if (isCurrentAccountVip()) {
            Html.fromHtml(
                getString(
                    R.string.payment_button_have_vip_format,
                    VipUtil.formatPrice(albumPaymentInfo.vipPrice)
                )
            )
        } else getString(
            R.string.payment_button_buy_format,
            VipUtil.formatPrice(albumPaymentInfo.price)
        )
    }

    override fun isCurrentAccountVip(): Boolean {
        return accountService.isCurrentAccountVip
    }

    // Purchase-window clicks also record whether the current account is VIP, which the other click
    // events leave out.
    private fun trackPurchaseClick(item: String) {
        Event()
            .setServiceId("click")
            .setCurPage(scheduleStateUpdate())
            .setIsVip(accountService.isCurrentAccountVip)
            .setCurItem(
                Event.Item()
                    .setModule("purchase_window")
                    .setItem(item)
            )
            .send()
    }

    // Sends a normal click event with the module set to "function-bar".
    private fun trackFunctionBarClick(item: String) {
        trackClickEvent(item, "function-bar")
    }
}
