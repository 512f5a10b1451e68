/*
 * Runs a landscape picture-book player page around the kidPictureBookView widget, which it feeds
 * the PlayingRequest from its arguments or from a later intent. The widget calls back through
 * three interfaces: the action listener for function-bar taps, AnalyticSupport for page info, and
 * HostSupport for paging, purchase, share, replay and exit. Those callbacks send Event and
 * TraceReporter analytics, dispatch new PlayingRequests, or open purchase and album pages through
 * Navigator. The fragment also keeps the last playing book in dataStore and counts itself in the
 * playing monitor. It flags the album page underneath as in background while its view exists.
 */
package com.ximalaya.ting.kid.fragment.picbookcollect

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.view.View
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.android.shareservice.ShareContent
import com.ximalaya.ting.kid.MainActivity
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.analytics.PlaySource
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment
import com.ximalaya.ting.kid.fragment.album.PicBookAlbumFragment
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.picturebook.PictureBookDetailView
import com.ximalaya.ting.kid.picturebook.PictureBookView
import com.ximalaya.ting.kid.picturebook.widget.KidPictureBookView
import com.ximalaya.ting.kid.playing.PlayingRequest
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher
import com.ximalaya.ting.kid.service.play.PlayingStatisticsService
import com.ximalaya.ting.kid.util.BitmapUtils
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.VipTextUtils
import com.ximalaya.ting.kid.util.WindowUtils
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog2
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2
import com.ximalaya.ting.kid.widget.dialog.VipPurchaseDialog
import com.ximalaya.ting.kid.widget.picturebook.PictureBookDetailViewImpl
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow
import com.ximalaya.ting.kid.widget.popup.HorizontalSharePopupWindow
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_picture_book_playing.*

class PictureBookPlayingFragment : BaseLandscapeFragment(), BaseDialogFragmentCallback,
        KidPictureBookView.AnalyticSupport, KidPictureBookView.HostSupport {
    // One ShareContent is reused for every share, and the popup keeps it after the first share.
    // Later shares only overwrite its book fields before the popup is shown again.
    private var shareParams = ShareContent()
    // Passed to showDialog2 when the not-on-shelf dialog is shown.
    private val requestCode = 4
    // Set in onCreate and replaced by handleNewIntent when an intent carries a new request. Its
    // resource id is the analytics page id and the album id for every purchase navigation.
    private lateinit var playingRequest: PlayingRequest
    // Created on the first share only, so onDestroyView must check isInitialized before destroying
    // it.
    private lateinit var sharePopupWindow: HorizontalSharePopupWindow
    // onDialogClick picks a branch by comparing the clicked dialog with these fields. A field that
    // is still null never matches, because the clicked dialog is non-null.
    private var notOnShelfDialog: AlertDialog2? = null
    private var vipPurchaseDialog: VipPurchaseDialog? = null
    private var singlePurchaseDialog: AlbumPurchaseDialog? = null
    private var vipPricePurchaseDialog: AlbumPurchaseDialog2? = null

    // Each pause reports the player page trace event.
    override fun onPauseView() {
        super.onPauseView()
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_PIC_BOOK_PLAYER)
    }

    // Each resume reports the page trace code first, then has the widget flush what it holds
    // pending.
    override fun onResumeView() {
        super.onResumeView()
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_PIC_BOOK_PLAYER)
        kidPictureBookView.flushPending()
    }

    // The loading view is never shown for this page.
    override fun shouldShowLoading(): Boolean {
        return false
    }

    // Swipe-to-go-back is off for this page, so leaving it goes through popBack2.
    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with decrementActiveCount in onDestroy, so the monitor sees exactly one
        // create and one destroy per fragment.
        tingApplication.playingMonitor.incrementActiveCount()
        // The arguments must carry a PlayingRequest under "key.playing_request". Without one, the !!
        // throws during creation.
        playingRequest = arguments!!.getParcelable("key.playing_request")!!
        // Segments later added by onUserPaging are recorded in this same statistics service, under
        // this play source.
        PlayingStatisticsService.getInstance().setPlaySource(PlaySource(rootPage, rootItem))
    }

    override fun onDestroy() {
        tingApplication.playingMonitor.decrementActiveCount()
        super.onDestroy()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_picture_book_playing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before dataStore, accountService or serviceProvider are used by the listeners
        // and callbacks below.
        tingApplication.appComponent.inject(this)
        // The widget uses the shared web client's HTTP client for its own requests.
        kidPictureBookView.init(WebServiceClient.getInstance().httpClient)
        kidPictureBookView.setOnPictureBookChangedListener(object : PictureBookView.OnPictureBookChangedListener {
            override fun onPictureBookChanged(pictureBookMedia: PictureBookMedia) {
                // Works on a copy of the book, so blanking its data leaves the book the widget is
                // still playing untouched. A null book stays null, and the stored media then has
                // no book.
                val book = pictureBookMedia.pictureBook?.copy()
                book?.data = ""
                val newMedia = PictureBookMedia(pictureBookMedia.mediaId, book)
                dataStore.putObject("last_playing_track", newMedia)
            }
        })
        // The fragment supplies page info and host actions to the widget itself.
        kidPictureBookView.analyticSupport = this
        kidPictureBookView.hostSupport = this
        // Play, pause, detail and page-mode taps each send a TraceReporter event and a
        // function-bar click Event. Share goes through shareForPicBook instead.
        kidPictureBookView.actionListener = object : KidPictureBookView.ActionListener {
            override fun onShareClick(pictureBook: PictureBook) {
                shareForPicBook(pictureBook, true, "function_bar")
            }

            override fun onPlayClick() {
                TraceReporter.report(TraceEventId.PIC_BOOK_PLAYER_TOGGLE, null,
                        Pair.create("title", "play"))
                logFunctionBarClick("play")
            }

            override fun onPauseClick() {
                TraceReporter.report(TraceEventId.PIC_BOOK_PLAYER_TOGGLE, null,
                        Pair.create("title", "pause"))
                logFunctionBarClick("pause")
            }

            override fun onFreeFlowClick() {
                Navigator.openDataUsageTips(activity)
            }

            override fun onDataUsageAllowClick() {
                tingApplication.playingMonitor.grantMobileDataForSession()
            }

            override fun onDataUsageAllowAlwaysClick() {
                tingApplication.playingMonitor.grantMobileData()
            }

            override fun onPictureBookDetailClick() {
                TraceReporter.report(TraceEventId.PIC_BOOK_PLAYER_DETAIL, null)
                logFunctionBarClick("introduction")
            }

            override fun onAutoTurnPageConfigChanged(autoTurnPage: Boolean) {
                // Example: turning auto page-turn on sends "automatic" as both the trace title and
                // the click item; turning it off sends "manual".
                val value = if (autoTurnPage) "automatic" else "manual"
                TraceReporter.report(
                    TraceEventId.PIC_BOOK_PLAYER_TURN_PAGE_MODE,
                    null,
                    Pair.create("title", value)
                )
                logFunctionBarClick(value)
            }
        }

        refreshPictureBookView(playingRequest)
        // Paired with setInBackground(false) in onDestroyView, so the album page underneath is
        // flagged only while this player view exists.
        findAlbumFragment()?.setInBackground(true)
    }

    /**
     * Finds the topmost album fragment inside the album container below this page.
     */
    private fun findAlbumFragment(): PicBookAlbumFragment? {
        // Looks only one level down. It returns null when the fragment below is missing, is not an
        // AlbumContainerFragment, or holds no PicBookAlbumFragment. For children [A, album X, B],
        // it returns X, the last matching child.
        val prevFragment = activity.getFragmentBelow(this)
        if (prevFragment != null && prevFragment is AlbumContainerFragment) {
            val fragments = prevFragment.childFragmentManager.fragments
            return fragments.lastOrNull { it is PicBookAlbumFragment } as? PicBookAlbumFragment
        }
        return null
    }

    override fun onDestroyView() {
        // The popup exists only if the user shared during this view's life.
        if (this::sharePopupWindow.isInitialized) {
            sharePopupWindow.destroy()
        }
        // Only MainActivity is asked to reload its last-playing state as the player view goes
        // away. Other host activities are left as they are.
        activity.run {
            if (this is MainActivity) {
                this.loadLastPlaying()
            }
        }
        findAlbumFragment()?.setInBackground(false)
        super.onDestroyView()
    }

    // Closing any dialog is logged as a purchase-window "close", and immersive mode is turned back
    // on.
    override fun onDialogCancel(dialogFragment: BaseDialogFragment) {
        logPurchaseClick("close")
        WindowUtils.enableImmersive(activity)
    }

    // The vip dialog acts only on its positive button. The single-purchase dialog maps positive to
    // the vip purchase and any other button to the single purchase. The vip-price dialog and the
    // not-on-shelf dialog act on any button.
    override fun onDialogClick(dialogFragment: BaseDialogFragment, button: Int) {
        when (dialogFragment) {
            vipPurchaseDialog -> {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    logPurchaseClick("vip_purchase")
                    // The two flags passed to Navigator differ by branch: (false, true) for vip
                    // purchases and (true, false) for single or vip-price purchases.
                    Navigator.openAlbumWithBuy(activity, playingRequest.getResId().id, false, true)
                }
            }
            singlePurchaseDialog -> {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    logPurchaseClick("vip_purchase")
                    Navigator.openAlbumWithBuy(activity, playingRequest.getResId().id, false, true)
                } else {
                    logPurchaseClick("single-purchase")
                    Navigator.openAlbumWithBuy(activity, playingRequest.getResId().id, true, false)
                }
            }
            vipPricePurchaseDialog -> {
                logPurchaseClick("vip_price_purchase")
                Navigator.openAlbumWithBuy(activity, playingRequest.getResId().id, true, false)
            }
            notOnShelfDialog -> {
                //mediaNotOnShelf，回退到上一个Frag
                popBack2()
            }
        }

    }

    // Immersive mode is turned back on after every dialog dismissal, whatever the dialog.
    override fun onDialogDismiss(dialogFragment: BaseDialogFragment) {
        WindowUtils.enableImmersive(activity)
    }

    override fun onDialogShow(dialogFragment: BaseDialogFragment) {
    }

    override fun onExit(pictureBook: PictureBook) {
        popBack2()
    }

    // The page pops first; then the album page is opened by the book's group id with both flags
    // false, posted to the UI thread.
    override fun toPictureBookDetailPage(resId: ResId, pictureBook: PictureBook) {
        logClickEvent("introduction", "collection_book")
        popBack2()
        activity.runOnUiThread {
            Navigator.openAlbumWithBuy(activity, resId.groupId, false, false)
        }
    }

    // Each page the user views is stored as a segment of its position plus start and end times.
    override fun onUserPaging(position: Int, start: Long, end: Long) {
        PlayingStatisticsService.getInstance().addRecord(PlayingStatisticsService.PlaySegment(position, start, end))
    }

    // The item is "vip_purchase_discount" for vip accounts and "single_purchase" otherwise. The
    // module says whether the book stands alone or belongs to a collection. Payment then goes
    // through the QR popup, built from the book's album payment info.
    override fun onPayment(pictureBook: PictureBook) {
        logClickEvent(
                if (isCurrentAccountVip()) "vip_purchase_discount" else "single_purchase",
                if (pictureBook.pictureBookDetail.isSingleBook()) "single_book" else "collection_book"
        )
        AlbumPaymentQrCodePopupWindow(
                activity,
                serviceProvider,
                pictureBook.pictureBookDetail.albumPaymentInfo
        ).verifyAlbumThenPay()
    }

    override fun onBuyVip(pictureBook: PictureBook) {
        logClickEvent(
                "vip_purchase",
                if (pictureBook.pictureBookDetail.isSingleBook()) "single_book" else "collection_book"
        )
        // Vip purchase is opened for the book's group id, not for the single resource id.
        Navigator.openVipPurchaseFrom(this, pictureBook.resId.groupId)
    }

    // Logs the book-open click with the tapped resource id, then dispatches a request for that
    // resource starting at 0.
    override fun onMediaClick(resId: ResId, pictureBook: PictureBook) {
        Event()
                .setServiceId("click")
                .setCurPage(curPage2)
                .setCurItem(
                        Event.Item()
                                .setModule(if (pictureBook.pictureBookDetail.isSingleBook()) "single_book" else "collection_book")
                                .setItemId(resId.id)
                                .setItem("click_open_book")
                ).send()
        PlayingRequestDispatcher.dispatchRequest(
                activity as BaseActivity,
                PlayingRequest(resId, false,0,true)
        )
    }

    // Built fresh on every call, so after handleNewIntent the page id follows the new request.
    override fun getCurPage2(): Event.Page {
        return Event.Page()
                .setPage("open_book_track")
                .setPageId(playingRequest.getResId().id)
    }

    // Always reports 0 as the playing position.
    override fun getCurrentPlayingPosition(): Long {
        return 0
    }

    override fun isCurrentAccountVip(): Boolean {
        return accountService.isCurrentAccountVip()
    }

    // Free flow counts as enabled only when hosted by MainActivity and that activity reports it
    // on. Any other host yields false.
    override val isFreeFlowEnabled: Boolean
        get() {
            val activity = activity
            return if (activity is MainActivity) {
                activity.isUnicomFreeFlowEnabled()
            } else false
        }

    override fun getVipButtonText(): CharSequence {
        return VipTextUtils.getVipPurchaseText()
    }

    // A null product yields empty text. A vip account gets HTML text with the vip price; anyone
    // else gets plain text with the normal price.
    override fun getPaymentButtonText(product: AlbumPaymentInfo?): CharSequence {
        return if (product == null) {
            ""
        } else if (isCurrentAccountVip()) {
            Html.fromHtml(
                    getString(
                            R.string.fmt_dlg_payment_vip_2,
                            VipTextUtils.formatPrice((product).getVipPrice())
                    )
            )
        } else {
            getString(
                    R.string.fmt_dlg_payment,
                    VipTextUtils.formatPrice(product.getPrice())
            )
        }
    }

    // Always shows the vip price, as HTML, whatever account is signed in; a null product yields
    // empty text.
    override fun getVipButtonTextForPayment(product: AlbumPaymentInfo?): CharSequence {
        return if (product == null) {
            ""
        } else Html.fromHtml(
                getString(
                        R.string.fmt_dlg_payment_vip,
                        VipTextUtils.formatPrice(product.getVipPrice())
                )
        )
    }

    // The Long position is narrowed with toInt, so values past Int range wrap. For example,
    // 4294967301 becomes 5.
    override fun onPlayNext(resId: ResId, position: Long, pictureBook: PictureBook) {
        TraceReporter.report(TraceEventId.PIC_BOOK_PLAYER_NEXT, null)
        logClickEvent("next", if (pictureBook.pictureBookDetail.isSingleBook()) "single_book" else "collection_book")
        PlayingRequestDispatcher.dispatchRequest(
                activity as BaseActivity,
                PlayingRequest(resId, false,position.toInt(), true)
        )
    }

    // Same request shape as onPlayNext, but it sends the replay trace and a "repeat" click.
    override fun onReplay(resId: ResId, position: Long, pictureBook: PictureBook) {
        TraceReporter.report(TraceEventId.PIC_BOOK_PLAYER_REPLAY, null)
        logClickEvent("repeat", if (pictureBook.pictureBookDetail.isSingleBook()) "single_book" else "collection_book")
        PlayingRequestDispatcher.dispatchRequest(
                activity as BaseActivity,
                PlayingRequest(resId,false, position.toInt(), true)
        )
    }

    // Dispatches the same request as replay, with no trace or click event.
    override fun onPlayWithoutDataTrack(resId: ResId, position: Long, pictureBook: PictureBook) {
        PlayingRequestDispatcher.dispatchRequest(
                activity as BaseActivity,
                PlayingRequest(resId,false, position.toInt(), true)
        )
    }

    // Returns early when the synthetic view lookup finds no widget, which can happen if a new
    // intent arrives while no view exists. A restore-only request attaches to what the player
    // already has. Any other request prepares the given resource at its start position and then
    // starts playback.
    private fun refreshPictureBookView(request: PlayingRequest) {
        if (kidPictureBookView == null) {
            return
        }
        if (request.isRestoreOnly()) {
            kidPictureBookView.prepareByPlayer()
        } else {
            (kidPictureBookView as PictureBookView).prepareByPosition(
                    request.getResId(),
                    request.getStartPosition()
            )
            kidPictureBookView.start()
        }
    }

    // An intent without a request keeps the current one and leaves the widget as is. The intent
    // counts as handled either way.
    override fun handleNewIntent(intent: Intent?): Boolean {
        super.handleNewIntent(intent)
        val request = intent?.getParcelableExtra<PlayingRequest>("key.playing_request")
        if (request != null) {
            playingRequest = request
            refreshPictureBookView(playingRequest)
        }
        return true
    }

    override fun showMediaNotOnShelfDialog() {
        // Built on the first call and cached, so later calls show the same dialog. It cannot be
        // cancelled, so its one button leads through onDialogClick to popBack2.
        val notOnShelfDialog = notOnShelfDialog ?: AlertDialog2.AlertDialogBuilder().apply {
            setMessage(R.string.tips_media_not_on_shelf)
            setLayoutId(R.layout.dlg_single_button)
            setPositiveButton(R.string.album_not_on_shelf_confirm)
            setCancelable(false)
        }.build().apply { notOnShelfDialog = this }
        showDialog2(notOnShelfDialog, requestCode)
    }

    // Each call returns a new detail view tied to this fragment's child fragment manager.
    override fun getPictureBookDetailView(): PictureBookDetailView {
        val detailView = PictureBookDetailViewImpl(activity)
        detailView.setFragmentManager(childFragmentManager)
        return detailView
    }

    // When trace is true, the share is logged with item "share" under the given module. Callers in
    // this class always pass true.
    private fun shareForPicBook(picBook: PictureBook, trace: Boolean, item: String) {
        if (trace) {
            logClickEvent("share", item)
        }
        // Built once per view. The book's title, intro, URL and mini program path are set from the
        // book passed on every call; the popup holds shareParams itself, so it shares that book.
        if (!this::sharePopupWindow.isInitialized) {
            sharePopupWindow = HorizontalSharePopupWindow(activity)
            shareParams.setShareType(4)
            val img = BitmapFactory.decodeResource(resources, R.drawable.img_picture_book_share)
            // thumbnail limited to 32 KB, full image to 128 KB
            shareParams.setThumbData(
                    BitmapUtils.compressToJpegSize(img.copy(img.config, true), 32768L, true)
            )
            shareParams.setImageData(
                    BitmapUtils.compressToJpegSize(img, 131072L, true)
            )
            sharePopupWindow.setShareContent(shareParams)
        }
        shareParams.setTitle(picBook.pictureBookDetail.title)
        shareParams.setContent(picBook.pictureBookDetail.shortIntro)
        shareParams.setUrl(picBook.pictureBookDetail.shareUrl)
        shareParams.setMiniProgramPath(picBook.pictureBookDetail.shareMiniProgramPath)
        sharePopupWindow.showAtBottom()
    }

    // Click events carry the current page built by getCurPage2, so they follow the latest request.
    private fun logClickEvent(item: String, module: String) {
        Event().setServiceId("click")
                .setCurPage(curPage2)
                .setCurItem(
                        Event.Item().setModule(module).setItem(item)
                )
                .send()
    }

    // Purchase-window clicks also record whether the current account is vip at the time of the
    // click.
    private fun logPurchaseClick(item: String) {
        Event().setServiceId("click")
                .setCurPage(curPage2)
                .setIsVip(accountService.isCurrentAccountVip())
                .setCurItem(
                        Event.Item()
                                .setModule("purchase_window")
                                .setItem(item)
                )
                .send()
    }

    // The module here says whether the book stands alone or belongs to a collection. The function
    // bar's share passes a fixed module instead.
    override fun onShare(pictureBook: PictureBook) {
        shareForPicBook(
                pictureBook,
                true,
                if (pictureBook.pictureBookDetail.isSingleBook()) "single_book" else "collection_book"
        )
    }

    // Sends function-bar taps under the "function-bar" module, with the tapped action as the item.
    private fun logFunctionBarClick(item: String) {
        logClickEvent(item, "function-bar")
    }
}
