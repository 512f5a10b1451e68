/*
 * Shows the detail page of one course album and lets the user try it, start it, claim it free or
 * pay for it. onRetry loads the subject for the album id, then asks for a limit-free offer, then
 * bindSubject fills the views and shows either an out-of-stock panel or the payment bar. The
 * bottom buttons read the shared subInfo and limitFreeAlbum fields to choose between trial, class,
 * free claim, VIP purchase and QR-code payment. Account changes, a successful claim or payment,
 * and the end of the limit-free countdown all lead back to onRetry, which reloads the whole page.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.jaltalor.platform.http.bean.MembershipRecommend
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.google.android.material.appbar.AppBarLayout
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.data.web.AccountManager
import com.ximalaya.ting.kid.domain.exception.http.NetworkException
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import com.ximalaya.ting.kid.domain.rx.example.ExampleSubjectTask
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.fragment.album.TextIntroFragment
import com.ximalaya.ting.kid.fragment.AlbumIntroductionFragment
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.service.VipSkuService
import com.ximalaya.ting.kid.service.notify.TipsWindowManager
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.ProjectDictConfig
import com.ximalaya.ting.kid.util.VipTextUtils
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.CenteredTextView
import com.ximalaya.ting.kid.widget.DowntimeTextView
import com.ximalaya.ting.kid.widget.MarqueeTextView
import com.ximalaya.ting.kid.widget.RoundCornerImageView
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow
import com.ximalaya.ting.kid.xmplayeradapter.exception.NetworkException as PlayerNetworkException
import com.miroria.pad.tingkid.R
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import app.presenter.LimitFreePresenter
import javax.inject.Inject

class ExampleDetailFragment : SlideTitleFragment() {

    /**
     * Read from the "albumId" argument in onViewCreated and stays 0 when there are no arguments;
     * onRetry uses it as the id of the subject to load.
     */
    private var albumId = 0L
    /**
     * Field-injected in onViewCreated, so any onRetry call made before that injection would fail
     * on this lateinit field.
     */
    @Inject
    lateinit var getSubjectInfo: ExampleSubjectTask
    /**
     * Created on the first QR-code payment and reused on later taps; its success listener is
     * cleared in onDestroyView.
     */
    private var paymentPopup: AlbumPaymentQrCodePopupWindow? = null
    /**
     * Set only by bindSubject, so the audition, payment and QR-code handlers must not run before a
     * subject has loaded.
     */
    private lateinit var subInfo: ExampleSubject
    private lateinit var limitFreeViewModel: LimitFreePresenter
    /**
     * Holds the result of the last successful limit-free lookup, which may be null; the payment
     * click and the payment bar both branch on it.
     */
    private var limitFreeAlbum: LimitFreeAlbumResult.LimitFreeAlbum? = null
    private var limitFreeAlbumId = ""
    /**
     * Caches the inflated out-of-stock panel, because a ViewStub can be inflated only once.
     */
    private var outOfStockView: View? = null

    /**
     * 领取限免专辑
     */
    private fun receiveLimitFreeAlbum(limitFreeAlbum: LimitFreeAlbumResult.LimitFreeAlbum) {
        // On success the whole page reloads through onRetry, so the payment button text and
        // actions reflect the new permission; on failure only the error text is shown.
        limitFreeViewModel.grantLimitFreePermission(
            AccountManager.getInstance().getAccountId(),
            albumId.toString(),
            limitFreeAlbumId,
            limitFreeAlbum.getExpireTime(),
            limitFreeAlbum.getActivityId().toString(),
            object : LimitFreePresenter.PermissionCallback {
                override fun onSuccess() {
                    ToastUtils.showShortToastById(context, R.string.limit_free_get_success)
                    onRetry()
                }

                override fun onFailed(error: String?) {
                    ToastUtils.showShortToast(context, error)
                }
            }
        )
    }

    /**
     * 获取限免专辑
     */
    private fun fetchLimitFreeAlbum(exampleSubject: ExampleSubject) {
        // Both callbacks go on to bind the subject and show content, so a failed limit-free lookup
        // never blocks the page; it only leaves limitFreeAlbum as it was.
        val account = AccountManager.getInstance()
        limitFreeViewModel.loadLimitFreeAlbum(
            account.getCookie(),
            limitFreeAlbumId,
            account.getAccountId(),
            accountService.isCurrentAccountVip,
            object : LimitFreePresenter.AlbumCallback {
                override fun onAlbumLoaded(limitFreeAlbum: LimitFreeAlbumResult.LimitFreeAlbum?) {
                    // Stored before bindSubject runs, because showPaymentOptions reads this field
                    // to choose the button text and start the countdown.
                    this@ExampleDetailFragment.limitFreeAlbum = limitFreeAlbum
                    bindSubject(exampleSubject)
                    showContent()
                }

                override fun onFailed(error: String?) {
                    bindSubject(exampleSubject)
                    showContent()
                }
            }
        )
    }

    /**
     * Every reload passes through here: load the subject, then the limit-free offer, then bind; a
     * failure from the subject task goes to handlePlayError. With no arguments, no load is
     * attempted and the network error is shown.
     */
    override fun onRetry() {
        showErrorState()
        if (arguments == null) {
            showNetworkError()
        } else {
            val id = ResId(
                5,
                albumId
            )
            getSubjectInfo.setResId(id)
            getSubjectInfo.execute({ exampleSubject -> fetchLimitFreeAlbum(exampleSubject) }) { throwable -> handlePlayError(throwable) }
        }
    }

    /**
     * The player's and the domain's NetworkException types both get the network message; any other
     * error gets the general one, and both then reach the error state.
     */
    private fun handlePlayError(throwable: Throwable) {
        if (throwable is PlayerNetworkException || throwable is NetworkException) {
            showToastFromRes(R.string.tips_playing_error_network)
        } else {
            showToastFromRes(R.string.tips_playing_error)
        }
        showErrorFor(throwable)
    }

    /**
     * Uses view!!, so this must only be called while the fragment has a view.
     */
    override fun getInsetView(): View = view!!.findViewById(R.id.view_status)

    override fun getLayoutId(): Int = R.layout.fragment_course_base

    override fun getContentLayoutId(): Int = R.layout.fragment_example_detail

    override fun isDividerVisible(): Boolean = false

    override fun getCurPage2(): Event.Page {
        return Event.Page().setPage("pro_course").setPageId(albumId)
    }

    /**
     * A new intent carrying extras with "example_show_purchase_info" set to true taps the payment
     * button for the user and consumes the intent; without the flag it defaults to false and the
     * intent goes to the superclass.
     */
    override fun handleNewIntent(intent: Intent?): Boolean {
        val selfModeHasBundle = intent?.extras != null && intent.getBooleanExtra("example_show_purchase_info", false)
        if (selfModeHasBundle) {
            requireView().findViewById<CenteredTextView>(R.id.tv_payment).performClick()
            return true
        }
        return super.handleNewIntent(intent)
    }

    override fun onBackPressed(): Boolean {
        TipsWindowManager.getInstance().tryShowRecommendWindow(activity as BaseActivity?)
        return super.onBackPressed()
    }

    /**
     * Undoes what onViewCreated set up, so a recreated view starts fresh. Clearing outOfStockView
     * makes the next view inflate its own stub instead of reusing a panel from the old hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        accountService.unregisterAccountListener(accountListener)
        paymentPopup?.clearPaymentSuccessListener()
        limitFreeViewModel.dispose()
        outOfStockView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are read before injection and before any reload, since onRetry builds its
        // request from albumId.
        val arguments: Bundle? = arguments
        if (arguments != null) {
            albumId = arguments.getLong("albumId")
            limitFreeAlbumId = arguments.getString("arg.limit_free_album_id", "")
        }
        limitFreeViewModel = LimitFreePresenter()
        tingApplication.getAppComponent().inject(this)

        val adjust = requireView().findViewById<LinearLayout>(R.id.app_base_grp_title_bar)
        // Only the top padding is replaced with topInset2; the other three paddings are kept.
        adjust.setPadding(adjust.paddingLeft, topInset2, adjust.paddingRight, adjust.paddingBottom)
        accountService.registerAccountListener(accountListener)
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(appBarOffsetListener)
        requireView().findViewById<ImageView>(R.id.imgExampleBack).setOnClickListener { onBackClick(it) }

        val tvTryListener = view.findViewById<CenteredTextView>(R.id.tv_try_listener)
        tvTryListener.setOnClickListener { onAuditionClick(it) }
        requireView().findViewById<CenteredTextView>(R.id.tv_payment).setOnClickListener { onPaymentClick(it) }

        adjustTitlePadding()
    }


    /**
     * In landscape the title bar is hidden, and the introduction text takes the topInset2 top
     * padding instead.
     */
    private fun adjustTitlePadding() {
        if (isLandscape) {
            hideTitleBar2()
            val tvIntroduction = view?.findViewById<TextView>(R.id.tv_introdution)
            if (tvIntroduction != null) {
                tvIntroduction.setPadding(tvIntroduction.paddingLeft, topInset2, tvIntroduction.paddingRight, tvIntroduction.paddingBottom)
            }
        }
    }

    /**
     * Both kinds of account change trigger a full reload, since VIP status and ownership decide
     * the button text and the click actions.
     */
    private val accountListener: AccountChangeListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            postTask(object : Runnable {
                override fun run() {
                    onRetry()
                }
            })
        }

        override fun onAccountStateChanged() {
            postTask(object : Runnable {
                override fun run() {
                    onRetry()
                }
            })
        }
    }

    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        onAppBarOffsetChanged(
            appBarLayout,
            verticalOffset
        )
    }

    // The title bar shows once the back button has scrolled out of sight.
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The null check skips the work once the view is gone. getLocalVisibleRect returns true
        // while any part of the back button is on screen, and that result decides which title
        // state is shown.
        if (view?.findViewById<CoordinatorLayout>(R.id.coordinator_layout) != null) {
            val bitmapRect = Rect()
            requireView().findViewById<CoordinatorLayout>(R.id.coordinator_layout).getHitRect(bitmapRect)
            if (requireView().findViewById<ImageView>(R.id.imgExampleBack).getLocalVisibleRect(bitmapRect)) {
                hideTitleBar2()
                requireView().findViewById<MarqueeTextView>(R.id.txt_title).visibility = View.INVISIBLE
                requireView().findViewById<AlbumTagImageView>(R.id.img_title).visibility = View.INVISIBLE
            } else {
                showTitleBar2()
                requireView().findViewById<MarqueeTextView>(R.id.txt_title).visibility = View.VISIBLE
                requireView().findViewById<AlbumTagImageView>(R.id.img_title).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows and wires the separate back button of the error layout before the superclass shows the
     * error itself.
     */
    override fun showErrorFor(throwable: Throwable?) {
        view?.findViewById<ImageView>(R.id.img_error_back)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.img_error_back)?.setOnClickListener { onErrorBackClick(it) }
        super.showErrorFor(throwable)
    }

    private fun onErrorBackClick(v: View?) {
        onTitleLeftClick()
    }

    private fun onBackClick(v: View?) {
        popBack2()
    }

    /**
     * Reports the trial tap to both trace and analytics, then opens the example result screen with
     * the loaded subject.
     */
    private fun onAuditionClick(v: View?) {
        val params1 = Pair.create(
                "id",
                subInfo.albumId.toString()
        )
        val params2 = Pair.create(
                "title",
                subInfo.title
        )
        TraceReporter.report(
                TraceEventId.COURSE_DETAIL_LISTEN_TEST,
                null,
                params1,
                params2
        )


        sendClickEvent(
            Event.Item().setModule("bottom-tool").setItem(
                "audition"
            )
        )
        Navigator.openExampleResult(activity, subInfo)
    }

    /**
     * Chooses the action in the same order as the payment button text is chosen. For example, a
     * subject that is not authorized, with an owned limit-free album, is claimed; without that
     * album, a VIP subject opens VIP purchase and any other subject opens the QR code.
     */
    private fun onPaymentClick(v: View) {
        val params1 =
            Pair.create("id", subInfo.albumId.toString())
        val params2 =
            Pair.create("title", subInfo.title)
        if (subInfo.isAuthorized) {
            TraceReporter.report(
                    TraceEventId.COURSE_DETAIL_GO_TO_CLASS,
                    null,
                    params1,
                    params2
            )

            sendClickEvent(
                Event.Item().setModule("bottom-tool").setItem("play")
            )
            Navigator.openExampleResult(activity, subInfo)
        } else {
            TraceReporter.report(
                    TraceEventId.COURSE_DETAIL_BUY,
                    null,
                    params1,
                    params2
            )

            val limitFreeAlbum = limitFreeAlbum
            if (limitFreeAlbum != null && limitFreeAlbum.isOwned()) {
                receiveLimitFreeAlbum(limitFreeAlbum)
            } else {
                if (subInfo.isVip()) {
                    showVipPurchase()
                } else {
                    showPaymentQrCode()
                }
            }
        }
    }


    /**
     * 显示缺货状态
     */
    private fun showOutOfStock() {
        // Hides the right button, the content container and the payment bar, so only the
        // out-of-stock panel remains.
        setRightButtonVisible(false)
        requireView().findViewById<LinearLayout>(R.id.llContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_payment).visibility = View.GONE
        // Reuses the cached panel after the first inflation; the text and click listener are set
        // again on every call.
        val stubView = outOfStockView ?: findChild<ViewStub>(R.id.view_stub_out_of_track).inflate().also { outOfStockView = it }
        val btn = stubView.findViewById<TextView>(R.id.btn_action)
        stubView.findViewById<TextView>(R.id.tv_out_of_stock_info).setText(R.string.example_out_of_stock)
        btn.setOnClickListener { onGoToListenClick(it) }
    }

    private fun onGoToListenClick(v: View?) {
        sendClickEvent(
            Event.Item()
                .setItem("go-to-listen")
        )
        Navigator.openMainTab(
            activity,
            Navigator.MainTab.Listen
        )
    }

    /**
     * The event is sent on every tap, but navigation happens only for accounts that are not VIP,
     * so a VIP account gets no further action here.
     */
    private fun showVipPurchase() {
        createClickEvent(Event.Item()
                .setModule("bottom-tool")
                .setItem("vip-purchase"))
                .setIsVip(accountService.isCurrentAccountVip())
            .send()
        if (!accountService.isCurrentAccountVip()) {
            Navigator.openVipPurchaseFrom(this, albumId)
        }
    }

    /**
     * 显示付费按钮
     */
    private fun showPaymentOptions(subject: ExampleSubject) {
        // The container is shown again here, because showOutOfStock may have hidden it on an
        // earlier bind.
        requireView().findViewById<LinearLayout>(R.id.llContainer).visibility = View.VISIBLE

        val limitFreeAlbum = limitFreeAlbum
        // The countdown runs only for an offer that is available or completed; when it finishes,
        // the page reloads as if the account had changed.
        if (limitFreeAlbum != null && (limitFreeAlbum.isAvailable() || limitFreeAlbum.isCompleted())) {
            val downtime: DowntimeTextView = requireView().findViewById(R.id.tvLimitFreeDowntime)
            downtime.setDeadline(limitFreeAlbum.getInvalidDate())
            downtime.setFinishCallback { refreshAfterAccountChange() }
            downtime.startCountDown()
        }

        // Picks the payment button text to match the branch onPaymentClick will take for the same
        // state, and decides whether the trial button shows.
        fun paymentGroup() {
            when {
                subject.isAuthorized -> {
                    requireView().findViewById<CenteredTextView>(R.id.tv_try_listener).visibility = View.GONE
                    requireView().findViewById<CenteredTextView>(R.id.tv_payment)
                        .setText(R.string.learn_immediately)
                }
                else -> {
                    // For a subject that is not authorized, the trial button shows only when the
                    // subject has a free unit.
                    requireView().findViewById<CenteredTextView>(R.id.tv_try_listener).visibility = when {
                        (subject.hasFreeUnit) -> View.VISIBLE
                        else -> View.GONE
                    }

                    if (limitFreeAlbum != null && limitFreeAlbum!!.isOwned()) {
                        requireView().findViewById<TextView>(R.id.tv_payment).text = VipTextUtils.getLimitFreeButtonText(limitFreeAlbum!!.getRemainingTimeText())
                    } else {
                        if (subject.isVip()) {
                            requireView().findViewById<CenteredTextView>(R.id.tv_payment)
                                .setText(VipTextUtils.getVipPurchaseText())
                        } else {
                            if (subject.price != null) {
                                // Fills the format with the VIP price first and the regular price
                                // second, both from formatPrice, and renders the result as HTML.
                                requireView().findViewById<TextView>(R.id.tv_payment).text = Html.fromHtml(
                                    getString(
                                        R.string.fmt_album_payment,
                                        VipTextUtils.formatPrice(subject.price!!.getVipPrice()),
                                        VipTextUtils.formatPrice(subject.price!!.getPrice())
                                    )
                                )
                                // Membership tips are offered only when membership saves money;
                                // for example, a price of 30 against a VIP price of 20 shows them,
                                // while equal prices do not. The retry count starts at 1.
                                if (subject.price!!.getPrice() > subject.price!!.getVipPrice()) {
                                    showMembershipTips(null, 1)
                                }

                            } else {
                                // With no price there is nothing to pay, so the error is logged
                                // and the whole payment bar is hidden.
                                Logger2.error(logTag, RuntimeException("no album payment found!"))
                                requireView().findViewById<LinearLayout>(R.id.ll_payment).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
        paymentGroup()
        // The introduction fragment is posted, so it is added after the current binding finishes.
        postTask(Runnable { openAlbumContent(subject) })
    }

    private fun refreshAfterAccountChange() {
        // Reuses the listener's change path, so the end of the countdown reloads the page the same
        // way an account change does.
        accountListener.onAccountChanged()
    }

    private fun openAlbumContent(subject: ExampleSubject) {
        showAlbumContent(subject.albumId, subject.title, subject.richInfo)
    }

    /**
     * The native introduction needs only the album id; the web introduction gets the title, the
     * rich-info text as its URL, and auto-load set to true.
     */
    private fun showAlbumContent(albumId: Long, title: String?, hasRichInfo: String?) {
        val args = Bundle()
        var fragment: Fragment

        if (DeviceUtils.useNativeIntro()) {
            fragment = TextIntroFragment()
            args.putLong(TextIntroFragment.argAlbumId, albumId)
        } else {
            fragment = AlbumIntroductionFragment()
            args.putString("arg.name", title)
            args.putSerializable("arg.url", hasRichInfo)
            args.putSerializable("arg.auto_load", true)
        }
        fragment.arguments = args

        val manager = childFragmentManager
        val ft = manager.beginTransaction()
        // replace swaps out the introduction from an earlier load, so repeated reloads keep a
        // single child in the container.
        ft.replace(R.id.flWebContainer, fragment)
        // Committing with state loss allowed keeps this posted transaction from throwing if the
        // state has already been saved by the time it runs.
        ft.commitAllowingStateLoss()
    }

    private fun showPaymentQrCode() {

        // The item name depends on whether the current account is VIP, which separates purchases
        // at the VIP price from single purchases.
        createClickEvent(Event.Item()
                .setModule("bottom-tool")
                .setItem(if (accountService.isCurrentAccountVip()) {
                    "vip_price_purchase"
                } else {
                    "single-purchase"
                })
            )
            .setIsVip(accountService.isCurrentAccountVip())
            .send()

        if (paymentPopup == null) {
            // Built from subInfo as it is on the first tap, so later taps reuse those album
            // details; subInfo.price must not be null here.
            paymentPopup = AlbumPaymentQrCodePopupWindow(
                activity,
                serviceProvider, AlbumPaymentInfo.Builder()
                    .albumId(subInfo.albumId)
                    .albumName(subInfo.title)
                    .albumCover(subInfo.coverPath)
                    .hasDiscount(true)
                    .price(subInfo.price!!.getRmbPrice())
                    .finished(subInfo.isFinish())
                    .vipPrice(subInfo.price!!.getVipRmbPrice())
                    .build()
            )
        }
        // The listener is set again on every tap, which reattaches it after onDestroyView has
        // cleared it.
        paymentPopup?.setPaymentSuccessListener { onPaymentWindowDismissed() }
        paymentPopup?.verifyAlbumThenPay()
    }

    /**
     * The purchase has changed on payment success. This fragment's accountListener answers a state
     * change by posting onRetry, which reloads the subject.
     */
    private fun onPaymentWindowDismissed() {
        accountService.notifyAccountStateChanged()
    }

    //绑定专辑数据
    private fun bindSubject(subject: ExampleSubject) {
        // subInfo is set before any view work, so click handlers that run afterwards see the
        // subject that was just loaded.
        subInfo = subject
        requireView().findViewById<TextView>(R.id.tvExampleName).text = subject.title
        requireView().findViewById<TextView>(R.id.tvClassCount).text = String.format(getString(R.string.fmt_exercise_count), subject.unitCount)
        requireView().findViewById<TextView>(R.id.tvLearnCount).text = Html.fromHtml(
            String.format(
                getString(R.string.fmt_course_attendance),
                NumberUtils.formatCountCn(subject.joinUserCount.toLong())
            )
        )
        requireView().findViewById<MarqueeTextView>(R.id.txt_title).text = subject.title


        // coverPath must not be null. The small title image is loaded from a URL resized by 0.35,
        // while the large cover uses the original path.
        if (subject.coverPath!!.isNotEmpty()) {
            Glide.with(requireView().findViewById<AlbumTagImageView>(R.id.img_title).context)
                .load(
                    ImageUrlProcessor.getInstance()
                        .resizeImageUrl(subject.coverPath, 0.35f)
                )
                .into(requireView().findViewById<ImageView>(R.id.img_title))
        }
        Glide.with(requireView().findViewById<RoundCornerImageView>(R.id.imgExampleCover).context).load(subject.coverPath)
            .into(requireView().findViewById<ImageView>(R.id.imgExampleCover))
        // Only a status of 0 means out of stock; a null status or any other value shows the
        // payment options.
        if (subject.status != null && subject.status == 0) {
            showOutOfStock()
        } else {
            showPaymentOptions(subject)
        }
    }
    /**
     * Stops after three loads. For example, starting at (null, 1) loads a recommendation and calls
     * back with 2; if it is still null, another load calls back with 3, then another with 4, which
     * returns. It also returns when payment tips are turned off or the account is VIP.
     */
    private fun showMembershipTips(recommend: MembershipRecommend?, retry: Int) {
        if (retry > 3) {
            return
        }
        if (!ProjectDictConfig.getInstance().isPaymentTipsEnabled()) {
            return
        }
        val account: Account? = accountService.currentAccount;
        if( account!= null && account.isVip()) {
            return
        }

        if (recommend == null) {
            VipSkuService.loadGuideSku { received -> retryMembershipTips(retry, received) }
        } else {
            val tvPaymentTips: TextView = findChild(R.id.tv_payment_tips)
            tvPaymentTips.setText(recommend.getDescription())
            tvPaymentTips.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Increments the retry count so the loading chain in showMembershipTips stops.
     */
    private fun retryMembershipTips(retry: Int, recommend: MembershipRecommend?) {
        showMembershipTips(recommend, retry + 1)
    }

}
