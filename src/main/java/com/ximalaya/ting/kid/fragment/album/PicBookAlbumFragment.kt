/*
 * Shows a picture-book album page by loading the album's PictureBookDetail through
 * ContentViewModel, then asking LimitFreePresenter for a limit-free offer, and rendering the
 * detail only from that offer's success or failure callback. Rendering picks one of three layouts
 * (sold-out, single book, or collection) and creates a PicBookDetailStrategy once, which then
 * drives the record list. The embedded KidPictureBookView reports user actions back through the
 * support and listener interfaces this class implements. Those actions lead to subscription tasks,
 * playback requests, QR payment, limit-free claiming or the VIP purchase page. Purchase flags from
 * the arguments wait in pendingPurchase until a detail is held, and account changes force a fresh
 * reload.
 */
package com.ximalaya.ting.kid.fragment.album

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.android.shareservice.ShareContent
import com.ximalaya.ting.kid.MainActivity
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.data.web.AccountManager
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient
import com.ximalaya.ting.kid.domain.exception.CodedException
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.domain.model.common.Tag
import com.ximalaya.ting.kid.domain.model.content.Content
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask
import com.ximalaya.ting.kid.domain.rx.userdata.PutRecordTask
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.fragment.album.picturebook.PicBookDetailCollectionsStrategy
import com.ximalaya.ting.kid.fragment.album.picturebook.PicBookDetailFragmentStrategy
import com.ximalaya.ting.kid.fragment.album.picturebook.PicBookDetailStrategy
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.network.SourceInfo
import com.ximalaya.ting.kid.picturebook.PictureBookDetailView
import com.ximalaya.ting.kid.picturebook.PictureBookUrlLoader
import com.ximalaya.ting.kid.picturebook.PictureBookView
import com.ximalaya.ting.kid.picturebook.widget.KidPictureBookView
import com.ximalaya.ting.kid.playing.PlayingRequest
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher
import com.ximalaya.ting.kid.service.notify.TipsWindowManager
import com.ximalaya.ting.kid.util.AccountBannerUtils
import com.ximalaya.ting.kid.util.BitmapUtils
import com.ximalaya.ting.kid.util.CountFormatter
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.VipTextUtils
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver
import com.ximalaya.ting.kid.widget.DowntimeTextView
import com.ximalaya.ting.kid.widget.MarqueeTextView
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2
import com.ximalaya.ting.kid.widget.picturebook.PictureBookDetailViewImpl
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity
import com.ximalaya.ting.kid.widget.taglayout.TagLayout
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia
import com.miroria.pad.tingkid.R
import app.presenter.LimitFreePresenter
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The same instance is passed to KidPictureBookView as its simple-mode listener and as its
 * analytic, limit-free and host support in onViewCreated, so all of those callbacks read and
 * change this fragment's fields.
 */
class PicBookAlbumFragment : SlideTitleFragment(), OnPicBookRecordSelectedListener, KidPictureBookView.AnalyticSupport,
    KidPictureBookView.LimitFreeSupport, KidPictureBookView.HostSupport, PictureBookView.SimpleModeActionListener {

    companion object {

        /**
         * Argument keys read by parseArguments; a missing key yields 0 for the album id, an empty
         * string for the limit-free id and false for both purchase flags.
         */
        private const val KEY_ALBUM_ID = "albumId"
        private const val KEY_LIMIT_FREE_ALBUM_ID = "arg.limit_free_album_id"
        private const val KEY_BUY_VIP = "ARG_BUY_VIP"
        private const val KEY_BUY_RES = "ARG_BUY_RES"
    }

    /**
     * Adapts a tag name to ITagEntity for TagLayout; toTagEntities only builds it from non-null,
     * non-empty names.
     */
    class TagEntity(private val tag: String) : ITagEntity {
        override fun getTagString(): String {
            return tag
        }
    }

    /**
     * True only when a new argument bundle switches from a non-zero album id to a different one;
     * contentObserver's onLoading skips showErrorState in that case.
     */
    private var albumChanged: Boolean = false

    /**
     * Stays 0 until parseArguments runs; it is the album key in every ResId(1, albumId) this class
     * builds and the page id in getCurPage2.
     */
    private var albumId: Long = 0

    /**
     * Cleared in onLoading and set in onSuccess; share, collections detail, single-book checks and
     * pending purchases all treat null as "nothing loaded yet".
     */
    private var pictureBookDetail: PictureBookDetail? = null

    /**
     * Last record given to setCurrentRecord; collection mode reselects it by record id after a
     * reload, and payment events use its id as page id, or 0 when null.
     */
    private var currentRecord: PictureBookDetail.Record? = null

    /**
     * Added to the child fragment manager on the first showCollectionsDetail call; later calls
     * only show or hide this same instance.
     */
    private var collectionsDetailFragment: PictureBookDetailFragment? = null

    /**
     * Built on the first share request from the detail held at that moment, then reused for every
     * later share.
     */
    private var sharePopup: SharePopupWindow? = null

    /**
     * Built once from the first detail's payment info; showPaymentQrCode reuses it and
     * re-registers its success listener each call.
     */
    private var paymentQrPopup: AlbumPaymentQrCodePopupWindow? = null

    /**
     * Set when either purchase flag arrives and cleared by maybeRunPendingPurchase, so each batch
     * of arguments starts at most one purchase flow.
     */
    private var pendingPurchase: Boolean = false
    /**
     * When both flags are true, buyResource wins and the QR payment is shown instead of the VIP
     * page.
     */
    private var buyResource: Boolean = false
    private var buyVip: Boolean = false

    /**
     * The injected tasks are filled by appComponent.inject in onViewCreated and are not usable
     * before that; onDestroyView cancels both collection tasks.
     */
    @Inject
    lateinit var addCollection: AddCollectionTask

    @Inject
    lateinit var removeCollection: RemoveCollectionTask

    @Inject
    lateinit var resultCallback: PutRecordTask

    private lateinit var contentViewModel: ContentViewModel

    /**
     * Created in onViewCreated before the content is observed, because contentObserver's onSuccess
     * calls it; disposed in onDestroyView.
     */
    private lateinit var limitFreeAlbumViewModel: LimitFreePresenter

    /**
     * Null until onAlbumLoaded stores an album; a failed offer request leaves the previous value
     * in place.
     */
    private var limitFreeAlbum: LimitFreeAlbumResult.LimitFreeAlbum? = null

    /**
     * Created lazily by updatePlayerCover and disposed in onDestroyView.
     */
    private var pictureBookCoverFetcher: PictureBookUrlLoader? = null

    private var limitFreeAlbumId: String = ""

    /**
     * Assigned once by initStrategy; every other caller checks isInitialized first, because page
     * changes, resumes and destruction can come before any detail has loaded.
     */
    private lateinit var detailStrategy: PicBookDetailStrategy

    /**
     * Built on first use and reused, so repeated not-on-shelf events show the same dialog.
     */
    private var mediaNotOnShelfDialog: AlertDialog2? = null

    /**
     * Passed with the not-on-shelf dialog to showDialog2.
     */
    private val requestCode = 0x4

    /**
     * Uses the album id as the page id, so it reads "0" until parseArguments has run.
     */
    override fun getCurPage2(): Event.Page {
        return Event.Page()
            .setPage("open_book")
            .setPageId(albumId.toString())
    }

    override fun isChildFragment(): Boolean {
        return true
    }

    /**
     * Single-book pages return no inset view; before a detail loads the page is not single-book,
     * so the root view is returned.
     */
    override fun getInsetView(): View? {
        if (isSingleBookMode()) {
            return null
        }
        return view?.findViewById<View>(R.id.root)
    }

    /**
     * Single-book mode follows the loaded detail; before it loads the page is not in single-book
     * mode.
     */
    private fun isSingleBookMode(): Boolean {
        return pictureBookDetail?.isSingleBook() == true
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_pic_book
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    /**
     * onSuccess ignores content that is not a PictureBookDetail and a repeat delivery of the same
     * instance, so each new detail starts exactly one limit-free request.
     */
    private val contentObserver = ResultObserver<Content>(object : ResultObserver.Callback2<Content>() {
        override fun onLoading() {
            // Dropping the old detail during a reload keeps share, payment and pending-purchase
            // paths from acting on stale data until the new one arrives.
            pictureBookDetail = null
            if (!albumChanged) {
                showErrorState()
            }
        }

        override fun onError(throwable: Throwable) {
            Logger2.error(logTag, throwable)
            // A LoadException triggers a full reload through loadContent. Every other error goes
            // to showErrorFor.
            if (throwable is ResultObserver.LoadException) {
                loadContent()
            } else showErrorFor(throwable)
        }

        override fun onSuccess(content: Content) {
            if (pictureBookDetail !== content && content is PictureBookDetail) {
                pictureBookDetail = content
                val c1 = AccountManager.getInstance()
                val b2 = limitFreeAlbumViewModel
                // The request uses the current account's cookie, id and VIP state plus
                // limitFreeAlbumId from the arguments; the detail is rendered only from one of the
                // two callbacks below.
                b2.loadLimitFreeAlbum(
                    c1.cookie, limitFreeAlbumId, c1.accountId,
                    c1.isVip, object : LimitFreePresenter.AlbumCallback {
                        override fun onFailed(message: String?) {
                            // The field is read again rather than the captured content, so if a
                            // new load cleared it in the meantime nothing is shown.
                            val detail = pictureBookDetail ?: return
                            showDetail(detail)
                            showContent()
                        }

                        // Storing the album before showDetail lets hasLimitFreeAlbum, the button
                        // text and the countdown in bindDetail see it during rendering.
                        override fun onAlbumLoaded(album: LimitFreeAlbumResult.LimitFreeAlbum) {
                            limitFreeAlbum = album
                            val detail = pictureBookDetail ?: return
                            showDetail(detail)
                            showContent()
                        }
                    }
                )
            }
        }
    })

    /**
     * Registered in onViewCreated and unregistered in onDestroyView; both events force a reload,
     * deferred through postTask.
     */
    private val accountListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            postTask {
                loadContent()
            }
        }

        override fun onAccountStateChanged() {
            postTask { loadContent() }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { parseArguments(it) }

    }

    override fun handleNewIntent(intent: Intent?): Boolean {
        // A new intent goes through the same parsing as the first arguments, which can change the
        // album id and start a pending purchase.
        intent?.extras?.let { parseArguments(it) }
        return true
    }

    override fun onBackPressed(): Boolean {
        // The recommendation window is attempted before the base class handles back.
        TipsWindowManager.getInstance().tryShowRecommendWindow(activity as BaseActivity?)
        return super.onBackPressed()
    }

    private fun parseArguments(bundle: Bundle) {
        // For example, a current albumId of 0 gives false for any bundle, 12 with a bundle holding
        // 34 gives true, and 12 with 12 gives false.
        albumChanged = albumId != 0L && albumId != bundle.getLong(KEY_ALBUM_ID)
        albumId = bundle.getLong(KEY_ALBUM_ID)
        limitFreeAlbumId = bundle.getString(KEY_LIMIT_FREE_ALBUM_ID, "")
        buyVip = bundle.getBoolean(KEY_BUY_VIP, false)
        buyResource = bundle.getBoolean(KEY_BUY_RES, false)
        // maybeRunPendingPurchase acts at once only if a detail is already held; otherwise
        // showDetail runs it after the next load.
        pendingPurchase = buyVip || buyResource
        maybeRunPendingPurchase()
    }

    override fun getCurrentPlayingPosition(): Long {
        return 0L
    }

    /**
     * A null product gives an empty label; otherwise the VIP price is formatted into the string
     * resource and parsed as HTML.
     */
    override fun getVipButtonTextForPayment(product: AlbumPaymentInfo?): CharSequence {
        if (product == null) {
            return ""

        }
        return Html.fromHtml(
            getString(
                R.string.fmt_dlg_payment_vip,
                VipTextUtils.formatPrice(product.getVipPrice())
            )
        )

    }

    override fun hasLimitFreeAlbum(): Boolean {
        // No album, or one not unlocking, counts as no limit-free offer.
        return limitFreeAlbum?.isUnlocking ?: false
    }

    override fun getVipButtonText(): CharSequence {
        return VipTextUtils.getVipPurchaseText()
    }

    /**
     * Empty when there is no limit-free album; otherwise the label is built from the album's
     * remaining-time text.
     */
    override val limitFreeButtonText: String
        get() = if (limitFreeAlbum == null) "" else VipTextUtils.getLimitFreeButtonText(limitFreeAlbum!!.remainingTimeText)

    override fun isCurrentAccountVip(): Boolean {
        return accountService.isCurrentAccountVip()
    }

    /**
     * Each call builds a new detail view wired to this fragment's child fragment manager.
     */
    override fun getPictureBookDetailView(): PictureBookDetailView {
        return PictureBookDetailViewImpl(activity).apply {
            setFragmentManager(childFragmentManager)
        }
    }

    /**
     * True only when the host is a MainActivity that reports free flow enabled; any other host
     * gives false.
     */
    override val isFreeFlowEnabled: Boolean
        get() = (activity as? MainActivity)?.isUnicomFreeFlowEnabled() ?: false

    /**
     * VIP accounts see the VIP price through an HTML-formatted string; others see the plain price
     * string; a null product gives an empty label.
     */
    override fun getPaymentButtonText(product: AlbumPaymentInfo?): CharSequence {
        if (product == null) {
            return ""
        }
        if (isCurrentAccountVip()) {
            return Html.fromHtml(
                getString(
                    R.string.fmt_dlg_payment_vip_2,
                    VipTextUtils.formatPrice(product.getVipPrice())
                )
            )
        } else {
            return activity.getString(R.string.fmt_dlg_payment, VipTextUtils.formatPrice(product.getPrice()))
        }
    }

    /**
     * Injection runs first because the collection tasks are used by clicks bound below, and the
     * subscribe toggle stays disabled until showDetail enables it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tingApplication.appComponent.inject(this)
        accountService.registerAccountListener(accountListener)
        requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.apply {
            isEnabled = false
        }

        bindClickListeners()
        limitFreeAlbumViewModel = LimitFreePresenter()
        contentViewModel = ContentViewModel.getInstance()
        // getContent is the initial, non-forced load; loadContent later passes true to force a
        // refresh.
        contentViewModel.getContent(ResId(1, albumId))
            .observe(viewLifecycleOwner, contentObserver)
        // The parent is told the child view exists only when it is an AlbumContainerFragment,
        // which keeps its content hidden for picture-book pages until then.
        if (parentFragment is AlbumContainerFragment) {
            (parentFragment as AlbumContainerFragment).finishPage()
        }
        requireView().findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.run {
            init(WebServiceClient.getInstance().httpClient)

            // The ratio is chosen once at view creation, so 2.0 is used only if a single-book
            // detail is already held then; otherwise it is 1.77.
            if (isSingleBookMode()) {
                setAspectRatio(2.0f)
            } else {
                setAspectRatio(1.77f)
            }
            setSimpleModeActionListener(this@PicBookAlbumFragment)
            setSimpleModeEnabled(true)
            analyticSupport = this@PicBookAlbumFragment
            limitFreeSupport = this@PicBookAlbumFragment
            hostSupport = this@PicBookAlbumFragment
            // Only play and pause are reported here, both under the same trace id and told apart
            // by the "content" value.
            actionListener = object : KidPictureBookView.ActionListener {
                override fun onAutoTurnPageConfigChanged(autoTurnPage: Boolean) {}

                // Grants mobile data for the current session only, while the next callback grants
                // it permanently.
                override fun onDataUsageAllowClick() {
                    tingApplication.playingMonitor.grantMobileDataForSession()
                }

                override fun onDataUsageAllowAlwaysClick() {
                    tingApplication.playingMonitor.grantMobileData()
                }

                override fun onFreeFlowClick() {
                    Navigator.openDataUsageTips(activity)
                }

                override fun onPlayClick() {
                    TraceReporter.report(
                        TraceEventId.PIC_BOOK_DETAIL_TOGGLE,
                        null,
                        Pair.create("content", "play")
                    )
                }

                override fun onPauseClick() {
                    TraceReporter.report(
                        TraceEventId.PIC_BOOK_DETAIL_TOGGLE,
                        null,
                        Pair.create("content", "pause")
                    )
                }

                override fun onPictureBookDetailClick() {
                }

                override fun onShareClick(pictureBook: PictureBook) {
                }
            }
            // Each page change stores a slimmed copy of the book and forwards the change to the
            // strategy once that exists.
            setOnPictureBookChangedListener(object : PictureBookView.OnPictureBookChangedListener {
                override fun onPictureBookChanged(pictureBookMedia: PictureBookMedia) {
                    // 节省存储空间启用，精简picturebook以免占用过多存储空间
                    val pictureBook = pictureBookMedia.pictureBook?.copy()?.apply {
                        data = ""
                    }

                    // Saved under "last_playing_track" with the original media id and the book
                    // whose data was blanked above.
                    dataStore.putObject("last_playing_track", PictureBookMedia(pictureBookMedia.mediaId, pictureBook))
                    if (this@PicBookAlbumFragment::detailStrategy.isInitialized) {
                        detailStrategy.onPictureBookChanged(pictureBookMedia)
                    }
                }
            })
        }
    }

    /**
     * Cancels in-flight collection tasks, whose callbacks touch this view, and releases the
     * popups, the cover loader and the presenter created for it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pictureBookCoverFetcher?.dispose()
        addCollection.cancel()
        removeCollection.cancel()
        accountService.unregisterAccountListener(accountListener)
        paymentQrPopup?.clearPaymentSuccessListener()
        sharePopup?.destroy()
        limitFreeAlbumViewModel.dispose()
    }

    /**
     * The strategy lives as long as the fragment rather than the view, so it is released here and
     * not in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::detailStrategy.isInitialized) {
            detailStrategy.onDestroy()
        }
    }

    /**
     * Back sends a back key event; the other four views share clickListener, which tells them
     * apart by id.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener { sendBackKeyEvent() }
        requireView().findViewById<TextView>(R.id.tv_album_detail)!!.setOnClickListener(clickListener)
        requireView().findViewById<ImageView>(R.id.iv_banner)!!.setOnClickListener(clickListener)
        requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!.setOnClickListener(clickListener)
        requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.setOnClickListener(clickListener)
    }

    private val clickListener = object : GuardedClickListener() {
        override fun onClickFallback(view: View?) {
            if (view == null) return
            when (view.id) {
                R.id.iv_banner, R.id.tv_banner -> {
                    sendClickEvent(
                        Event.Item()
                            .setModule("operation_bar")
                            .setItem("click_operation_bar")
                    )
                    // startPlayback opens the VIP purchase page through Navigator.openVipPurchase with
                    // the source "picBookAlbum".
                    startPlayback()
                }
                R.id.tglSubscribe -> {
                    // Passes the toggle's new checked state; toggleSubscription may reset it to
                    // unchecked for a guest.
                    toggleSubscription(requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked)
                }
                // Opening the introduction logs a click event and a trace carrying the title,
                // which is null if no detail is loaded.
                R.id.tv_album_detail -> {
                    sendClickEvent(
                        Event.Item()
                            .setItem("introduction")
                    )
                    TraceReporter.report(
                        TraceEventId.PIC_BOOK_DETAIL_INTRODUCTION, null,
                        Pair.create("title", pictureBookDetail?.title)
                    )
                    showCollectionsDetail()
                }
            }
        }
    }

    private fun loadContent() {
        // Removing contentObserver first keeps the forced reload from leaving it observing a
        // second time.
        contentViewModel.removeAllObservers(contentObserver)
        contentViewModel.loadContent(ResId(1, albumId), true)
            .observe(viewLifecycleOwner, contentObserver)
    }


    /**
     * Retry uses a non-forced load and keeps the existing observers.
     */
    override fun onRetry() {
        contentViewModel.loadContent(ResId(1, albumId), false)
            .observe(viewLifecycleOwner, contentObserver)
    }

    override fun onResumeView() {
        super.onResumeView()
        if (::detailStrategy.isInitialized) {
            detailStrategy.onResumeView()
        }
        // After the strategy resumes, the picture-book view handles any work it held back while
        // the page was not resumed.
        requireView().findViewById<KidPictureBookView>(R.id.kidPictureBookView).flushPending()
    }

    /**
     * Picks the strategy, syncs the subscription state into both controls, chooses a layout, binds
     * texts and banner, then runs a waiting purchase.
     */
    private fun showDetail(detail: PictureBookDetail) {
        // Only the first call creates the strategy, so its type follows the first detail's
        // single-book flag.
        initStrategy(detail)
        view?.findViewById<KidPictureBookView>(R.id.kidPictureBookView)?.setCollectionState(detail.isSubscribed)
        requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked = detail.isSubscribed
        requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.isEnabled = true
        // Sold-out albums hide the introduction link and show the inflated sold-out view; the
        // strategy UI is not shown.
        if (detail.isSoldOut()) {
            requireView().findViewById<TextView>(R.id.tv_album_detail)!!.visibility = View.GONE
            showSoldOutView(detail)
            bindDetail(detail)
            showBanner(detail)
        } else if (detail.isSingleBook()) {
            requireView().findViewById<TextView>(R.id.tv_album_detail)!!.visibility = View.GONE
            detailStrategy.onDataLoadSuccess(detail)
            detailStrategy.onShowUI(childFragmentManager, R.id.fl_collections_detail_container, hasLimitFreeAlbum())
            with(detail.recordList.firstOrNull()) {
                this?.let {
                    onPicBookRecordSelected(it, false)
                }
            }
            bindDetail(detail)
            showBanner(detail)
        } else {
            requireView().findViewById<TextView>(R.id.tv_album_detail)!!.visibility = View.VISIBLE
            detailStrategy.onDataLoadSuccess(detail)
            detailStrategy.onResumeView()
            detailStrategy.onShowUI(childFragmentManager, R.id.fl_pic_book_content, hasLimitFreeAlbum())
            with(currentRecord) {
                this?.let {
                    val recordId = it.recordId
                    val current = detail.recordList.firstOrNull { record -> record.recordId == recordId }
                    current?.let {
                        onPicBookRecordSelected(current, false)
                    }
                }
            }
            bindDetail(detail)
            showBanner(detail)
        }
        // The detail is set now, so flags stored by parseArguments before loading can finally act.
        maybeRunPendingPurchase()
    }

    /**
     * One ShareContent is built lazily and filled only when the share popup is first created.
     */
    private val shareContent by lazy { ShareContent() }

    /**
     * Without a loaded detail and without an existing popup this returns without showing anything.
     */
    private fun showShareDialog() {
        if (sharePopup == null) {
            if (pictureBookDetail == null) return
            sharePopup = SharePopupWindow(activity)
            shareContent.setShareType(4)
            shareContent.setTitle(pictureBookDetail!!.title)
            shareContent.setContent(pictureBookDetail!!.shortIntro)
            shareContent.setUrl(pictureBookDetail!!.shareUrl)
            shareContent.setMiniProgramPath(pictureBookDetail!!.shareMiniProgramPath)

            // The same drawable is compressed twice: a mutable copy to at most 32 * 1024 = 32768
            // bytes for the mini-program thumbnail, and the original to 131072 bytes.
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_picture_book_share)
            shareContent.setMiniProgramThumbData(
                BitmapUtils.compressToJpegSize(
                    bitmap.copy(bitmap.config, true),
                    32 * 1024L, true
                )
            )
            shareContent.setImageData(BitmapUtils.compressToJpegSize(bitmap, 128 * 1024L, true))
            sharePopup!!.setShareContent(shareContent)
        }
        sharePopup!!.showAtBottom()
    }

    /**
     * The first call creates the fragment from the current detail, single-book mode and limit-free
     * state and adds it with a slide-up animation; later calls just show it.
     */
    private fun showCollectionsDetail() {
        if (collectionsDetailFragment == null) {
            val detail = pictureBookDetail ?: return
            collectionsDetailFragment = PictureBookDetailFragment.newInstance(
                detail,
                true,
                false,
                isSingleBookMode(),
                hasLimitAlbum = hasLimitFreeAlbum()
            )
            childFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.fragment_slide_in_up,
                    R.anim.fragment_slide_out_down
                )
                add(
                    R.id.fl_collections_detail_container, collectionsDetailFragment!!,
                    collectionsDetailFragment!!.javaClass.simpleName
                )
                commit()
            }
        } else {
            // Showing the existing instance keeps its state instead of adding a second copy.
            childFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.fragment_slide_in_up,
                    R.anim.fragment_slide_out_down
                )
                show(collectionsDetailFragment!!)
                commit()
            }
        }
    }

    /**
     * Does nothing if the detail fragment was never created; otherwise hides it with the same
     * animation pair.
     */
    fun hideCollectionsDetail() {
        if (collectionsDetailFragment == null) {
            return
        }
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.fragment_slide_in_up,
                R.anim.fragment_slide_out_down
            )
            hide(collectionsDetailFragment!!)
            commit()
        }
    }

    /**
     * With attachToRoot true, inflate returns the content frame, and btn_action is looked up from
     * there.
     */
    private fun showSoldOutView(detail: PictureBookDetail) {
        layoutInflater.inflate(
            R.layout.view_picture_book_out_of_track,
            view?.findViewById<ViewGroup>(R.id.fl_pic_book_content), true
        ).findViewById<TextView>(R.id.btn_action)!!.let {
            // Authorized albums relabel the button to contact support and open the launch page;
            // others keep the layout's label and open the Listen tab.
            if (detail.isAuthorized) {
                it.setText(R.string.contact_custom)
                it.setOnClickListener { _ ->
                    sendClickEvent(
                        Event.Item()
                            .setModule("out_album")
                            .setItem("contact_service")
                    )
                    Navigator.openLaunchPage(activity)
                }
            } else {
                it.setOnClickListener { _ ->
                    sendClickEvent(
                        Event.Item()
                            .setItem("go-to-listen")
                    )
                    Navigator.openMainTab(
                        activity,
                        Navigator.MainTab.Listen
                    )
                }
            }
        }
    }

    /**
     * Logs the fullscreen trace and a play click, then dispatches a request for resId with fixed
     * flags through PlayingRequestDispatcher.
     */
    override fun onFullscreenClicked(resId: ResId) {
        TraceReporter.report(TraceEventId.PIC_BOOK_DETAIL_FULL_SCREEN, null)
        sendClickEvent(
            Event.Item()
                .setModule("media_player")
                .setItem("play")
        )
        PlayingRequestDispatcher.dispatchRequest(
            activity as BaseActivity,
            PlayingRequest(resId, false, 0, false, true, true)
        )
    }

    /**
     * Logs the same play click as fullscreen and dispatches a request built only from resId.
     */
    override fun onTogglePlaying(isPlaying: Boolean, resId: ResId) {
        sendClickEvent(
            Event.Item()
                .setModule("media_player")
                .setItem("play")
        )
        PlayingRequestDispatcher.dispatchRequest(
            activity as BaseActivity, PlayingRequest(
                resId
            )
        )
    }

    override fun onToggleCollection(isCollected: Boolean, resId: ResId) {
        TraceReporter.report(TraceEventId.PIC_BOOK_DETAIL_SUBSCRIBE, null, Pair.create("content",
            if (isCollected) "取消收藏" else "收藏"
        ))
        sendClickEvent(
            Event.Item()
                .setModule("media_player")
                .setItem(if (isCollected) "unsubscribe-album" else "subscribe-album")
        )
        // isCollected goes straight to toggleSubscription, where true subscribes and false
        // unsubscribes.
        toggleSubscription(isCollected)
    }

    /**
     * Only the mute trace is reported; no playback state changes here.
     */
    override fun onToggleMute(isMuted: Boolean, resId: ResId) {
        TraceReporter.report(TraceEventId.PIC_BOOK_DETAIL_MUTE, null, Pair.create("content",
            if (isMuted) "静音" else "声音"
        ))
    }

    override fun onReplay(resId: ResId, position: Long, pictureBook: PictureBook) {
        TraceReporter.report(TraceEventId.PIC_BOOK_DETAIL_REPLAY, null)
    }

    override fun onPlayNext(resId: ResId, position: Long, pictureBook: PictureBook) {
        TraceReporter.report(TraceEventId.PIC_BOOK_DETAIL_NEXT, null)
    }

    override fun onExit(pictureBook: PictureBook) {
    }

    /**
     * The event's page id is the current record id, or 0 when none, rather than the album id used
     * by getCurPage2.
     */
    override fun onPayment(pictureBook: PictureBook) {
        createClickEvent(
            Event.Item()
                .setModule("media_player")
                .setItem("single_purchase")
        )
            .setCurPage(Event.Page().setPage("open_book").setPageId(currentRecord?.recordId ?: 0L))
            .setIsVip(accountService.isCurrentAccountVip()).send()
        showPaymentQrCode()
    }

    /**
     * The event item is "vip_purchase_discount" for single-book details and "vip_purchase"
     * otherwise.
     */
    override fun onBuyVip(pictureBook: PictureBook) {
        createClickEvent(
            Event.Item()
                .setModule("media_player")
                .setItem(if (pictureBook.pictureBookDetail.isSingleBook()) "vip_purchase_discount" else "vip_purchase")
        )
            .setCurPage(Event.Page().setPage("open_book").setPageId(currentRecord?.recordId ?: 0L))
            .setIsVip(accountService.isCurrentAccountVip()).send()
        // With a limit-free album, a guest is sent to login first. An unlocking album is claimed
        // instead of bought. Otherwise the flow falls through to the VIP page.
        if (limitFreeAlbum != null) {
            if (!accountService.hasLogin()) {
                Navigator.openLogin()
                return
            }
            val freeAlbum = limitFreeAlbum!!
            if (freeAlbum.isUnlocking) {
                claimLimitFree(freeAlbum)
                return
            }
        }
        // Reached when there is no limit-free album, or a logged-in user's album is not unlocking.
        startPlayback()
    }

    override fun onShare(pictureBook: PictureBook) {
    }

    override fun onPlayWithoutDataTrack(resId: ResId, position: Long, pictureBook: PictureBook) {
    }

    override fun onUserPaging(position: Int, start: Long, end: Long) {
    }

    override fun onMediaClick(resId: ResId, pictureBook: PictureBook) {
    }

    /**
     * Logs a share click, then shows the share popup, which needs a loaded detail.
     */
    override fun onShareClicked(resId: ResId) {
        sendClickEvent(
            Event.Item()
                .setModule("media_player")
                .setItem("share")
        )
        showShareDialog()
    }

    override fun toPictureBookDetailPage(resId: ResId, pictureBook: PictureBook) {
    }

    /**
     * Built once as a non-cancelable single-button dialog and shown with requestCode on every
     * call.
     */
    override fun showMediaNotOnShelfDialog() {
        if (mediaNotOnShelfDialog == null) {
            mediaNotOnShelfDialog = AlertDialog2.AlertDialogBuilder().apply {
                setMessage(R.string.tips_media_not_on_shelf)
                setLayoutId(R.layout.dlg_single_button)
                setPositiveButton(R.string.album_not_on_shelf_confirm)
                setCancelable(false)
            }.build()
        }

        showDialog2(mediaNotOnShelfDialog, requestCode)
    }


    /**
     * A new SourceInfo tagged "picBookAlbum" is passed with the album id on each call.
     */
    private fun startPlayback() {
        Navigator.openVipPurchase(this, albumId, SourceInfo().apply { setSource("picBookAlbum") })
    }

    /**
     * Success marks both controls subscribed, re-enables them (toggleSubscription disabled them)
     * and updates the held detail; failure shows only a CodedException's message and reverts both
     * to unsubscribed.
     */
    private fun subscribeAlbum() {
        addCollection.setResId(ResId(1, albumId))
        addCollection.execute(
            {
                showToastFromRes(R.string.subscribe_track_success)
                view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isEnabled = true
                view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked = true
                view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionEnabled(true)
                view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionState(true)
                pictureBookDetail?.isSubscribed = true

            }
        ) {
            if (it is CodedException) {
                showToast2(it.message)
            }
            view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isEnabled = true
            view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked = false
            view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionEnabled(true)
            view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionState(false)
        }
    }

    /**
     * Mirrors subscribeAlbum: success marks both controls unsubscribed, and failure restores them
     * to subscribed and re-enables them.
     */
    private fun unsubscribeAlbum() {
        removeCollection.setResId(ResId(1, albumId))
        removeCollection.execute(
            {
                showToastFromRes(R.string.unsubscribe_track_success)
                view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isEnabled = true
                view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked = false
                view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionState(false)
                view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionEnabled(true)
                pictureBookDetail?.isSubscribed = false
            }
        ) {
            if (it is CodedException) {
                showToast2(it.message)
            }
            view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isEnabled = true
            view!!.findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked = true
            view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionEnabled(true)
            view!!.findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionState(true)
        }
    }

    /**
     * Sends a bar-view event for the book_collection module; initStrategy posts it when collection
     * mode is chosen.
     */
    private fun onBookCollectionClick() {
        sendBarViewEvent(
            Event.Item()
                .setModule("book_collection")
        )
    }

    /**
     * Sends the account id, album id, limit-free album id and the offer's expire time and activity
     * id to grant the free entitlement.
     */
    private fun claimLimitFree(limitFreeAlbum: LimitFreeAlbumResult.LimitFreeAlbum) {
        limitFreeAlbumViewModel.grantLimitFreePermission(
            AccountManager.getInstance().accountId,
            albumId.toString(), limitFreeAlbumId, limitFreeAlbum.expireTime, limitFreeAlbum.activityId.toString(),
            object : LimitFreePresenter.PermissionCallback {
                override fun onSuccess() {
                    ToastUtils.showShortToastById(context, R.string.limit_free_get_success)
                    // The content is force-refreshed so the claimed entitlement is fetched, not
                    // served from cache.
                    showErrorState()
                    contentViewModel.loadContent(ResId(1, albumId), true)
                }

                // A failed claim only shows the returned message in a toast; the page is left as
                // it is.
                override fun onFailed(message: String?) {
                    ToastUtils.showShortToast(context, message)
                }
            })
    }

    /**
     * Called from parseArguments and showDetail; it runs only when flags are pending and a detail
     * is held, and clears the flag first so it runs at most once per batch.
     */
    private fun maybeRunPendingPurchase() {
        if (pendingPurchase && pictureBookDetail != null) {
            pendingPurchase = false
            // For example, buyVip true and buyResource false opens the VIP page, while both true
            // opens only the QR payment.
            if (buyResource) {
                showPaymentQrCode()
            } else {
                startPlayback()
            }
        }
    }

    /**
     * Forwards the flag to the picture-book view; it does nothing when there is no view.
     */
    fun setInBackground(inBackground: Boolean) {
        view?.findViewById<KidPictureBookView>(R.id.kidPictureBookView)?.setInBackground(inBackground)
    }

    private fun toggleSubscription(checked: Boolean) {
        // Guests get both controls forced to unchecked and are sent to login, so no task runs.
        if (!accountService.hasLogin()) {
            requireView().findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionState(false)
            requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.isChecked = false
            Navigator.openLogin()
            return
        }
        // Both controls stay disabled until the task's success or failure callback re-enables
        // them, blocking repeated taps.
        requireView().findViewById<KidPictureBookView>(R.id.kidPictureBookView)!!.setCollectionEnabled(false)
        requireView().findViewById<ToggleButton>(R.id.tglSubscribe)!!.isEnabled = false
        if (!checked) {
            unsubscribeAlbum()
        } else {
            subscribeAlbum()
        }
    }

    /**
     * Fills the title, short intro and tags, starts the countdown when an offer applies, then
     * binds the single-book stats.
     */
    private fun bindDetail(detail: PictureBookDetail) {
        requireView().findViewById<TextView>(R.id.tv_name)!!.text = detail.title
        requireView().findViewById<TextView>(R.id.tv_short_info)!!.text = detail.shortIntro
        requireView().findViewById<TagLayout>(R.id.view_tag)!!.setTagEntities(toTagEntities(detail.tags))
        val album = limitFreeAlbum
        // The countdown runs only while the limit-free window is active or upcoming. When it ends,
        // the content is force-refreshed so the new price state appears.
        if (album != null && (album.isOwned || album.isUnlocking)) {
            // The deadline is the offer's invalidDate, and the finish callback forces a reload
            // with the same album key.
            requireView().findViewById<DowntimeTextView>(R.id.tvLimitFreeDowntime)!!.apply {
                setDeadline(album.invalidDate)
                setFinishCallback {
                    contentViewModel.loadContent(ResId(1, albumId), true)
                }
                startCountDown()
            }
        }
        bindStats(detail)
    }

    /**
     * Only single-book pages show the stats and the series link; other modes return at once.
     */
    private fun bindStats(detail: PictureBookDetail) {
        if (!isSingleBookMode()) {
            return
        }
        // The detail container's top padding is set to the top inset while its other paddings are
        // kept.
        view?.findViewById<View>(R.id.fl_collections_detail_container)?.let {
            it.setPadding(it.paddingLeft, getTopInset2(), it.paddingRight, it.paddingBottom)
        }
        view?.findViewById<TextView>(R.id.tv_listen_count)?.text =
            CountFormatter.formatInt(detail.playCount)
        view?.findViewById<TextView>(R.id.tv_subscribe_count)?.text =
            CountFormatter.formatCount(detail.subscriptionCount)
        // The series label is built from the detail's record count.
        view?.findViewById<TextView>(R.id.tv_serail_book_count)?.text =
            "本系列绘本共${detail.recordCount}本"
        view?.findViewById<TextView>(R.id.tv_serail_book_detail)?.setOnClickListener {
            sendClickEvent(
                Event.Item()
                    .setItem("introduction")
            )
            showCollectionsDetail()
        }
    }

    /**
     * The identity check skips the cover reload only for the same object; a different object with
     * the same id still reloads.
     */
    private fun setCurrentRecord(currentRecord: PictureBookDetail.Record) {
        if (this.currentRecord === currentRecord) return
        this.currentRecord = currentRecord
        updatePlayerCover(currentRecord)
    }

    /**
     * The loader is created once with an observer that only logs, and each call requests the cover
     * for the record's own album id.
     */
    private fun updatePlayerCover(record: PictureBookDetail.Record) {
        if (pictureBookCoverFetcher == null) {
            pictureBookCoverFetcher = PictureBookUrlLoader(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {
                    Logger2.debug(logTag, "updatePlayerCoverView onSubscribe >>>> d=$d")
                }

                override fun onSuccess(t: String) {
                    Logger2.debug(logTag, "updatePlayerCoverView onSuccess >>>> t=$t")
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Logger2.debug(logTag, "updatePlayerCoverView onError >>>> e=$e")
                }
            })
        }
        pictureBookCoverFetcher!!.load(ResId(1, record.recordId, record.albumId))
    }

    /**
     * Strategies call this for user picks with triggerClick true, and showDetail calls it with
     * false, so only real picks are logged.
     */
    override fun onPicBookRecordSelected(record: PictureBookDetail.Record, triggerClick: Boolean) {
        if (triggerClick) {
            TraceReporter.report(
                TraceEventId.PIC_BOOK_DETAIL_SELECT, null,
                Pair.create("title", record.recordTitle),
                Pair.create("id", record.recordId.toString())
            )
            sendClickEvent(
                Event.Item()
                    .setModule("book_collection")
                    .setItem("click_open_book")
                    .setItemId(record.recordId)
            )
        }
        setCurrentRecord(record)
        // The chosen record is prepared from position 0 under this page's album id, then playback
        // starts.
        view?.findViewById<KidPictureBookView>(R.id.kidPictureBookView)?.prepareByPosition(
            ResId(
                1,
                record.recordId,
                albumId
            ),
            0
        )

        view?.findViewById<KidPictureBookView>(R.id.kidPictureBookView)?.run {
            start()
        }
    }


    /**
     * The popup is built from pictureBookDetail, so a detail must be loaded; its payment info is
     * taken from the detail held on the first call.
     */
    private fun showPaymentQrCode() {
        if (paymentQrPopup == null) {
            paymentQrPopup = AlbumPaymentQrCodePopupWindow(
                activity, serviceProvider,
                pictureBookDetail!!.albumPaymentInfo
            )
        }
        // A paid album triggers an account-state change, which accountListener turns into a forced
        // reload.
        paymentQrPopup!!.setPaymentSuccessListener {
            accountService.notifyAccountStateChanged()
        }
        // Payment starts only when no login is required first.
        if (!paymentQrPopup!!.isLoginRequired()) {
            paymentQrPopup!!.verifyAlbumThenPay()
        }
    }

    /**
     * The banner text depends on the current account and on whether the content is free and
     * authorized.
     */
    private fun showBanner(detail: PictureBookDetail) {
        val text = AccountBannerUtils.getBannerText(
            accountService.currentAccount,
            detail.isFreeContent(),
            detail.isAuthorized
        )
        // A null or empty text hides the banner group and sends no event.
        if (text.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.group_banner)!!.visibility = View.GONE
        } else {
            // The bar-view event is posted; the text is set now and again after a post.
            postTask {
                sendBarViewEvent(
                    Event.Item()
                        .setModule("operation_bar")
                )
            }
            requireView().findViewById<View>(R.id.group_banner)!!.visibility = View.VISIBLE
            requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!.text = text
            postTask {
                requireView().findViewById<MarqueeTextView>(R.id.tv_banner)!!.text = text
            }
        }
    }

    /**
     * A null list gives an empty list; for example names "A", null and "" give one entity "A".
     */
    private fun toTagEntities(tags: List<Tag>?): List<ITagEntity> {
        return tags?.filter {
            !it.name.isNullOrEmpty()
        }?.map {
            TagEntity(it.name!!)
        } ?: emptyList()
    }

    // 初始化详情视图
    private fun initStrategy(detail: PictureBookDetail) {
        // A later detail never replaces the strategy, even if its single-book flag differs.
        if (::detailStrategy.isInitialized) return
        // pictureBookDetail is already this detail here, so isSingleBookMode() is true in this
        // branch.
        detailStrategy = if (detail.isSingleBook()) {
            PicBookDetailFragmentStrategy().apply {
                setSingleRecordMode(isSingleBookMode())
            }
        } else {
            PicBookDetailCollectionsStrategy()
        }
        // The strategy is initialised with the album id and this fragment before any
        // onDataLoadSuccess call.
        detailStrategy.onInit(albumId, this)

        // Only the collection strategy posts the book-collection bar-view event.
        if (detailStrategy is PicBookDetailCollectionsStrategy) {
            postTask {
                onBookCollectionClick()
            }
        }
    }
}
