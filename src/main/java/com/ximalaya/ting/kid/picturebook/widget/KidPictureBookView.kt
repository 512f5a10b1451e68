/*
 * Shows an interactive picture book as a frame layout and turns user input and playback callbacks
 * into on-screen state. Pages are drawn by bookView, and playback is driven by a
 * PictureBookController, which this view creates in init or receives in setController. Gestures
 * and button taps go from bookView's listener and the click handlers to the controller, the
 * ActionListener, the simple-mode listener or HostSupport. The controller calls back through the
 * PictureBookView methods to switch the loading, error, data-usage, payment and completion
 * overlays. The view also keeps the auto page turn preference in SharedPreferences, runs a
 * two-second auto-hide timer for controls, and holds a mute state shared by all instances through
 * companion flags and the system music stream.
 */
package com.ximalaya.ting.kid.picturebook.widget

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioManager
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

import com.ximalaya.ting.android.interactiveplayerengine.StageApi
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.bookview.BookView
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import com.ximalaya.ting.kid.domain.service.AuthorizationCenter
import com.ximalaya.ting.kid.picturebook.PictureBookController
import com.ximalaya.ting.kid.picturebook.PictureBookDetailView
import com.ximalaya.ting.kid.picturebook.PictureBookView
import com.ximalaya.ting.kid.picturebook.PlayingCompleteViewActionSupport
import com.ximalaya.ting.kid.picturebook.R
import com.ximalaya.ting.kid.picturebook.adapter.PictureBookPagerAdapter
import com.ximalaya.ting.kid.widget.AspectRatioFrameLayout
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia

import kotlinx.android.synthetic.main.view_picture_book.view.*

import okhttp3.OkHttpClient

/**
 * Implements PlayingCompleteViewActionSupport so the completion panels it inflates can call back
 * into it, and listens to AuthorizationCenter so purchase and account changes reach those panels.
 */
class KidPictureBookView :
    AspectRatioFrameLayout,
    PictureBookView,
    PlayingCompleteViewActionSupport,
    AuthorizationCenter.OnAuthorizationChangedListener {

    /**
     * Only the simple-mode buttons use this listener; while it is null, the mute, collect, share
     * and full-screen small buttons do nothing beyond their local state changes.
     */
    private var simpleActionListener: PictureBookView.SimpleModeActionListener? = null
    /**
     * Index of the last page handled by onPageSelected, or the last page set by setCurrentItem; a
     * differing index is what counts as the user paging.
     */
    private var currentPosition = 0
    /**
     * Trails currentPosition by one selection, so it still names the page being left when paging
     * is reported. Example: on page 2, selecting page 3 reports the timing of screen 2, then this
     * becomes 3.
     */
    private var targetPosition = 0
    /**
     * Posted once by flushPending and then cleared, so the same runnable never runs twice from
     * there.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Assigned by init or setController. Several handlers check isInitialized first, but most
     * methods read it directly and need it set beforehand.
     */
    private lateinit var pictureBookController: PictureBookController
    /**
     * Created lazily from hostSupport on the first detail tap and added to the container only
     * once.
     */
    lateinit var pictureBookDetailView: PictureBookDetailView
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Used only for the auto_turn_page key, and each write is committed synchronously.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor
    /**
     * Must be assigned before the detail button is tapped, before showDataUsageView runs, and
     * before any completion or payment text is built.
     */
    lateinit var hostSupport: HostSupport
    /**
     * Both completion panels are inflated from their view stubs on first use and then reused for
     * every later book.
     */
    private var singleBookPlayingCompleteView: SingleBookPlayingCompleteView? = null
    private var serialBookPlayingCompleteView: SerialBookPlayingCompleteView? = null
    lateinit var actionListener: ActionListener
    lateinit var limitFreeSupport: LimitFreeSupport
    lateinit var analyticSupport: AnalyticSupport
    /**
     * Written only by setSimpleModeEnabled, always to true; it selects which control group is
     * shown and how completion is presented.
     */
    private var simpleMode = false
    /**
     * Set by onPageLimit and cleared only by reset; while it is true, onPageSelected neither turns
     * pages nor reports paging.
     */
    private var pageLimited = false
    // 1: controls shown, 2: controls hidden
    private var controlsState = 1
    /**
     * Posted two seconds after controls appear or playback resumes. It hides controls only when
     * shouldShowSmallControls allows it, so an open simple-mode payment panel stays on screen.
     */
    private var hideControlsRunnable = Runnable {
        when {
            shouldShowSmallControls() -> {
                hideControls()
            }
        }
    }
    /**
     * Limits the mute tip to once per view instance; userUnmuted suppresses it across instances.
     */
    private var muteTipShown = false
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so volume changes
     * are seen only while the view is attached.
     */
    private val muteStateReceiver = MuteStateReceiver()
    /**
     * Gate for applyMuteState: while it is false, every mute or unmute request returns without
     * touching the button or the audio stream.
     */
    private var muteEnabled = false
    /**
     * Read only when setInteractivePlayer builds the page adapter, so changing it afterwards does
     * not affect pages already created.
     */
    private var subtitlesEnabled = true

    /**
     * These flags live for the whole process and are shared by every instance of this view.
     */
    private companion object {
        private var muteEnabledFlag = true

        /**
         * Becomes true once the user unmutes with the button and is never cleared here, which
         * stops showMuteTipOnce in every later view.
         */
        private var userUnmuted = false

        /**
         * Called by MuteStateReceiver when the music volume is raised.
         */
        fun setMuteState(enable: Boolean) {
            muteEnabledFlag = enable
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * The preferences are opened before the handlers below read the auto-turn flag. The layout is
     * inflated before any synthetic view reference is touched. The authorization listener added
     * here is removed in onDetachedFromWindow.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        sharedPreferences = getContext().getSharedPreferences("picture_book_configs", Context.MODE_PRIVATE)
        prefsEditor = sharedPreferences.edit()

        LayoutInflater.from(context).inflate(R.layout.view_picture_book, this)

        AuthorizationCenter.getInstance().addListener(this)

        bookView.setBookViewListener(object : BookView.BookViewListener {

            // Shows a 1-based page number: entering index 0 of a 12-page book shows page 1 of 12.
            // The controller then checks whether this page crosses the limit.
            override fun onPageEntering(page: View, pageIndex: Int) {
                Logger2.log("KidPictureBookView", "onPageEntering: $pageIndex")
                setPageIndicator(pageIndex + 1, pictureBookController.pageCount)
                pictureBookController.checkPageLimit(pageIndex)
            }

            // Ignored entirely once a page limit was hit. Otherwise the controller turns to the
            // page, and a real change of page reports the display window of the page being left.
            override fun onPageSelected(view: View, pageIndex: Int) {
                Logger2.log("KidPictureBookView", "onPageSelected: $pageIndex")
                when {
                    pageLimited -> {
                        return
                    }
                }
                pictureBookController.turnToPage(pageIndex)
                when {
                    currentPosition != pageIndex -> {
                        currentPosition = pageIndex
                        // Reports nothing when the left page has no screen or no display time.
                        pictureBookController.getScreen(targetPosition)?.let { screen ->
                            screen.displayTime?.let { displayTime ->
                                analyticSupport.onUserPaging(targetPosition, displayTime.begin, displayTime.end)
                            }
                        }
                    }
                }
                targetPosition = pageIndex
            }

            // Playback pauses while a page is about to leave, so its audio does not run into the
            // next page.
            override fun onPageExitSoon(exitedPageView: View, pageIndex: Int) {
                pictureBookController.pause()
            }

            override fun onPageExited(exitedPageView: View, pageIndex: Int) {}

            // Blocks further selections until reset runs, then lets the controller react to the
            // limit at this index.
            override fun onPageLimit(pageIndex: Int) {
                Logger2.log("KidPictureBookView", "onPageLimit: $pageIndex")
                pageLimited = true
                pictureBookController.checkPageLimit(pageIndex)
            }

            // Toggles the controls. They hide only when they are shown and auto-hiding is allowed;
            // otherwise showControls restarts the two-second timer. A tap on a page showing an
            // error also retries loading it.
            override fun onSingleTap() {
                when {
                    isControlsShown() &&
                        shouldShowSmallControls() -> {
                        hideControls()
                    }
                    else -> {
                        showControls()
                    }
                }
                // The cast yields null when bookView has no page view for the current page, and no
                // retry happens then.
                val current = bookView.findPageView(bookView.currentPage) as PageView?
                when {
                    current?.isErrorShown() == true -> {
                        current.retry()
                    }
                }
            }

            // A selected play button means playback is paused, so a double tap resumes; otherwise
            // it pauses. It is ignored while the simple-mode payment panel is visible or before a
            // controller exists.
            override fun onDoubleTap() {
                when {
                    grpPaymentSmall.visibility == View.VISIBLE &&
                        grpSimpleMode.visibility == View.VISIBLE -> {
                        return
                    }
                    !::pictureBookController.isInitialized -> {
                        return
                    }
                }
                when {
                    btnPlayPause.isSelected -> {
                        pictureBookController.resume()
                    }
                    else -> {
                        pictureBookController.pause()
                    }
                }
            }

            // Reaching the end of scrolling stops playback instead of pausing it.
            override fun onScrollEnd() {
                Logger2.log("KidPictureBookView", "onScrollEnd")
                pictureBookController.stop()
            }
        })
        // Sends a full down/up pair of back key events so the activity handles it like a hardware
        // back press. Nothing happens when the context is not an Activity.
        btnBack.setOnClickListener {
            when (context) {
                is Activity -> {
                    context.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    context.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                }
            }
        }
        // Defaults to selected, meaning auto page turning, when the preference was never written.
        btnAutoTurnPage.isSelected = isAutoTurnPageEnabled()
        // The listener gets the state before the change, and then the preference, toast and button
        // flip. Example: a selected button reports true, stores false and shows the manual-turn
        // tip.
        btnAutoTurnPage.setOnClickListener {
            actionListener.onAutoTurnPageConfigChanged(btnAutoTurnPage.isSelected)
            setAutoTurnPageEnabled(!btnAutoTurnPage.isSelected)
            showControls()
        }
        // Exceptions from the share listener are swallowed; playback pauses only if onShareClick
        // returns normally.
        btnShare.setOnClickListener {
            pictureBookController.currentMedia?.pictureBook?.let {
                try {
                    actionListener.onShareClick(it)
                    pictureBookController.pause()
                } catch (t: Throwable) {
                }
            }
        }
        // The panel slides in only when the controller has a resource id. Without one, the detail
        // view may be created but nothing is loaded or shown.
        btnDetail.setOnClickListener {
            actionListener.onPictureBookDetailClick()
            if (!::pictureBookDetailView.isInitialized) {
                pictureBookDetailView = hostSupport.getPictureBookDetailView()
                pictureBookDetailContainer.addView(pictureBookDetailView as View, FrameLayout.LayoutParams(-1, -1))
            }
            pictureBookController.getResId()?.let {
                pictureBookDetailView.load(it)
                showDetailPanel()
            }
        }
        pictureBookDetailContainer.setOnClickListener {
            // 消费事件，以免穿透
        }
        // Tapping the dimmed area around the detail container closes the panel.
        grpPictureBookDetail.setOnClickListener {
            hidePictureBookDetail()
        }
        // showControls runs first so the hide timer restarts before playback changes state.
        btnPlayPause.setOnClickListener {
            showControls()
            togglePlayback()
        }
        btnPlayPauseSmall.setOnClickListener {
            showControls()
            togglePlayback()
        }
        // Retrying from the error overlay reloads the whole book through the controller.
        grpError.setOnClickListener {
            showControls()
            pictureBookController.reload()
        }
        grpLoading.setOnClickListener {
            showControls()
        }
        // The new flag is the inverse of the current selection, and unmuting is remembered in
        // userUnmuted. The listener receives the selection after applyMuteState, which is
        // unchanged when muting is disabled. The !! throws if the current media has no resId2.
        btnMute.setOnClickListener {
            muteEnabledFlag = !btnMute.isSelected
            when {
                !muteEnabledFlag ->
                    userUnmuted = true
            }
            applyMuteState(!btnMute.isSelected)
            when {
                simpleActionListener != null &&
                    pictureBookController.currentMedia != null ->
                    simpleActionListener?.onToggleMute(
                        btnMute.isSelected,
                        pictureBookController.currentMedia?.mediaId?.resId2!!
                    )
            }
        }
        // Flips the selection before notifying the listener, so the button shows the new state
        // before any outcome is known.
        btnCollect.setOnClickListener {
            when {
                simpleActionListener != null &&
                    pictureBookController.currentMedia != null -> {
                    btnCollect.isSelected = !btnCollect.isSelected
                    simpleActionListener?.onToggleCollection(
                        btnCollect.isSelected,
                        pictureBookController.currentMedia?.mediaId?.resId2!!
                    )
                }
            }
        }
        btnShareSmall.setOnClickListener {
            when {
                simpleActionListener != null &&
                    pictureBookController.currentMedia != null ->
                    simpleActionListener?.onShareClicked(
                        pictureBookController.currentMedia?.mediaId?.resId2!!
                    )
            }
        }
        // Unmutes before handing over to full screen, so the other screen does not start silenced.
        btnFullScreen.setOnClickListener {
            hideControls()
            muteEnabledFlag = false
            applyMuteState(false)
            when {
                simpleActionListener != null &&
                    pictureBookController.currentMedia != null ->
                    simpleActionListener?.onFullscreenClicked(
                        pictureBookController.currentMedia?.mediaId?.resId2!!
                    )
            }
        }
        btnBuyVipSmall.setOnClickListener {
            pictureBookController.currentMedia?.pictureBook?.let {
                onBuyVip(it)
            }
        }
        btnPaymentSmall.setOnClickListener {
            pictureBookController.currentMedia?.pictureBook?.let {
                onPayment(it)
            }
        }
        // Replays the current media from position 0.
        btnReplaySmall.setOnClickListener {
            pictureBookController.currentMedia?.let {
                it.pictureBook?.let { pb ->
                    onReplay(it.mediaId.resId2, 0, pb)
                }
            }
        }
        // The next book is picked from the current book's record list by getNextResId.
        btnNextSmall.setOnClickListener {
            pictureBookController.currentMedia?.let {
                it.pictureBook?.let { pb ->
                    onPlayNext(getNextResId(pb), 0, pb)
                }
            }
        }
        btn_free_flow.setOnClickListener {
            actionListener.onFreeFlowClick()
        }
        btnAllowOnce.setOnClickListener {
            actionListener.onDataUsageAllowClick()
        }
        btnAllowAlways.setOnClickListener {
            actionListener.onDataUsageAllowAlwaysClick()
        }
    }

    /**
     * Example with records [a, b, c]: from b it returns c, and from c or from an id not in the
     * list it returns a. An empty record list makes recordList[0] throw IndexOutOfBoundsException.
     * The group id is kept from the current book.
     */
    private fun getNextResId(pictureBook: PictureBook): ResId {
        // 情况一：若未在当前书单中找到则返回第一本
        val index = pictureBook.pictureBookDetail.recordList.indexOfFirst {
            it.recordId == pictureBook.resId.id
        }
        return when {
            // 情况二：若已找到最后一本，也返回第一本
            // 情况三：返回当前的下一本
            index < 0 || index == pictureBook.pictureBookDetail.recordList.size - 1 ->
                pictureBook.pictureBookDetail.recordList[0].run {
                    ResId(1, recordId, pictureBook.resId.groupId)
                }
            else ->
                pictureBook.pictureBookDetail.recordList[index + 1].run {
                    ResId(1, recordId, pictureBook.resId.groupId)
                }
        }
    }

    /**
     * Shows only the group for the current mode. The timer is removed before it is re-posted, so
     * at most one hide is pending and it fires two seconds after the latest call.
     */
    private fun showControls() {
        controlsState = 1
        when {
            simpleMode ->
                grpSimpleMode.visibility = View.VISIBLE
            else ->
                grpAction.visibility = View.VISIBLE
        }
        removeCallbacks(hideControlsRunnable)
        postDelayed(hideControlsRunnable, 2000L)
    }

    /**
     * Hides both control groups whatever the mode and cancels any pending hide.
     */
    private fun hideControls() {
        controlsState = 2
        grpAction.visibility = View.INVISIBLE
        grpSimpleMode.visibility = View.INVISIBLE
        removeCallbacks(hideControlsRunnable)
    }

    /**
     * Despite its name, this decides whether controls may auto-hide. It parses as ((no small
     * payment panel and no small action panel) or simple group hidden) and not (simple mode while
     * the small play button is selected, meaning paused). Example: in simple mode with the payment
     * panel and simple group visible, it returns false.
     */
    private fun shouldShowSmallControls(): Boolean {
        return (grpPaymentSmall.visibility != View.VISIBLE &&
            grpActionSmall.visibility != View.VISIBLE ||
            grpSimpleMode.visibility != View.VISIBLE) &&
            (!simpleMode || !btnPlayPauseSmall.isSelected)
    }

    /**
     * Missing preference reads as true.
     */
    private fun isAutoTurnPageEnabled(): Boolean {
        return sharedPreferences.getBoolean("auto_turn_page", true)
    }

    private fun isControlsShown(): Boolean = controlsState == 1

    /**
     * Looks up the record of the current resId in the book's own list. It is accessible when
     * authorized, or when it is a try-out whose freeType is not 2. A missing record is never
     * accessible.
     */
    private fun isRecordAccessible(pictureBook: PictureBook): Boolean {
        val record = pictureBook.pictureBookDetail
            .recordList
            .find {
                it.recordId == pictureBook.resId.id
            }
        return when {
            record == null -> false
            record.isAuthorized -> true
            // 试听可看
            record.isTryOut && record.freeType != 2 -> true
            else -> false
        }
    }

    /**
     * The listener is told about play or pause even when no controller exists yet; only the
     * controller call is skipped then.
     */
    private fun togglePlayback() {
        when {
            btnPlayPause.isSelected ->
                actionListener.onPlayClick()
            else ->
                actionListener.onPauseClick()
        }
        when {
            !::pictureBookController.isInitialized -> return
            btnPlayPause.isSelected -> pictureBookController.resume()
            else -> pictureBookController.pause()
        }
    }

    /**
     * Despite the name, returns true when the view is VISIBLE, or in simple mode while the
     * controller is not paused. A visible view short-circuits before the controller is read.
     */
    private fun isViewHidden(view: View): Boolean {
        return view.visibility == View.VISIBLE ||
            simpleMode && !pictureBookController.isPaused
    }

    /**
     * The tip fades after 4000 ms. It is skipped outside simple mode, after one showing, or once
     * the user has unmuted in any instance.
     */
    private fun showMuteTipOnce() {
        when {
            !muteTipShown && simpleMode && !userUnmuted -> {
                muteTipShown = true
                txtMuteTips2.visibility = View.VISIBLE
                txtMuteTips2.postDelayed({
                    txtMuteTips2.visibility = View.INVISIBLE
                }, 4000)
            }
        }
    }

    /**
     * The container and the slide-out button move in from one container width to 0 while the group
     * fades in, all over 300 ms. An already visible panel is left alone, so repeated taps only
     * reload content.
     */
    private fun showDetailPanel() {
        if (grpPictureBookDetail.visibility != View.VISIBLE) {
            grpPictureBookDetail.startAnimation(
                AlphaAnimation(0f, 1f).apply { duration = 300 }
            )
            btnSlideOut.startAnimation(TranslateAnimation(pictureBookDetailContainer.width.toFloat(), 0f, 0f, 0f).apply { duration = 300L })
            pictureBookDetailContainer.startAnimation(
                TranslateAnimation(
                    pictureBookDetailContainer.width.toFloat(),
                    0f,
                    0f,
                    0f
                ).apply { duration = 300L }
            )
            grpPictureBookDetail.visibility = View.VISIBLE
        }
    }

    /**
     * commit writes synchronously before the toast. The controller is updated only when it exists;
     * otherwise setController applies the stored value later.
     */
    private fun setAutoTurnPageEnabled(enabled: Boolean) {
        prefsEditor.putBoolean("auto_turn_page", enabled).commit()
        ToastUtils.showShortToastById(context, if (enabled) R.string.tips_auto_turn_page else R.string.tips_manual_turn_page)
        btnAutoTurnPage.isSelected = enabled
        when {
            ::pictureBookController.isInitialized ->
                pictureBookController.setAutoPageTurningEnabled(enabled)
        }
    }

    /**
     * The stub is inflated only while the field is null, because a ViewStub cannot be inflated a
     * second time. The panel gets this view as its action handler.
     */
    private fun setupSerialPlayingCompleteView(pictureBookMedia: PictureBookMedia) {
        if (serialBookPlayingCompleteView == null) {
            (stubSerialBookPlayingCompleteView.inflate() as SerialBookPlayingCompleteView).let {
                serialBookPlayingCompleteView = it
                it.playingCompleteViewActionSupport = this
            }
        }
        serialBookPlayingCompleteView!!.setData(pictureBookMedia.pictureBook)
    }

    private fun setupSinglePlayingCompleteView(pictureBookMedia: PictureBookMedia) {
        if (singleBookPlayingCompleteView == null) {
            (stubSingleBookPlayingCompleteView.inflate() as SingleBookPlayingCompleteView).let {
                singleBookPlayingCompleteView = it
                it.playingCompleteViewActionSupport = this
            }
        }
        singleBookPlayingCompleteView!!.setData(pictureBookMedia.pictureBook)
    }

    /**
     * Fills the serial panel with the media's book and makes it visible.
     */
    private fun showSerialCompletePanel(media: PictureBookMedia) {
        setupSerialPlayingCompleteView(media)
        serialBookPlayingCompleteView!!.visibility = View.VISIBLE
    }

    private fun showSingleCompletePanel(media: PictureBookMedia) {
        setupSinglePlayingCompleteView(media)
        singleBookPlayingCompleteView!!.visibility = View.VISIBLE
    }

    /**
     * Posts the pending runnable and lets each completion panel that passes isViewHidden run its
     * pending action. The mask then fades out over one second and becomes GONE when the animation
     * ends. If the mask is already GONE, only the first two steps run.
     */
    fun flushPending() {
        pendingRunnable?.let {
            post(it)
            pendingRunnable = null
        }
        serialBookPlayingCompleteView?.let {
            when {
                isViewHidden(it) -> {
                    it.runPendingAction()
                }
            }
        }
        singleBookPlayingCompleteView?.let {
            when {
                isViewHidden(it) -> {
                    it.runPendingAction()
                }
            }
        }
        when {
            viewMask.visibility == View.GONE -> return
        }
        viewMask.startAnimation(
            AlphaAnimation(1f, 0f).apply {
                interpolator = AccelerateInterpolator()
                duration = 1000
                setAnimationListener(
                    object : Animation.AnimationListener {

                        override fun onAnimationRepeat(animation: Animation) {}

                        override fun onAnimationEnd(animation: Animation) {
                            viewMask.visibility = View.GONE
                        }

                        override fun onAnimationStart(animation: Animation) {}
                    }
                )
            }
        )
    }

    /**
     * Mutes or unmutes STREAM_MUSIC through AudioManager, which affects the whole device stream
     * and not just this view. Unmuting also hides both mute tips.
     */
    private fun applyMuteState(enabled: Boolean) {
        when {
            !muteEnabled -> return
        }
        when {
            !enabled -> {
                txtMuteTips.visibility = View.INVISIBLE
                txtMuteTips2.visibility = View.INVISIBLE
            }
        }
        btnMute.isSelected = enabled
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamMute(AudioManager.STREAM_MUSIC, enabled)
    }

    /**
     * Converts the controller's position to Long and needs the controller initialized.
     */
    override fun getCurrentPlayingPosition(): Long = pictureBookController.playingPosition.toLong()

    override fun getPaymentButtonText(product: AlbumPaymentInfo?): CharSequence {
        return hostSupport.getPaymentButtonText(product)
    }

    override fun getVipButtonText(): CharSequence {
        return hostSupport.getVipButtonText()
    }

    override fun getVipButtonTextForPayment(product: AlbumPaymentInfo?): CharSequence {
        return hostSupport.getVipButtonTextForPayment(product)
    }

    /**
     * Brings back the full-screen and mute buttons hidden while loading.
     */
    override fun hideBookLoadingView() {
        grpLoading.visibility = View.INVISIBLE
        btnFullScreen.visibility = View.VISIBLE
        btnMute.visibility = View.VISIBLE
    }

    /**
     * Returns early when the overlay is already INVISIBLE. Full screen comes back unless the
     * payment panel is up, and mute and small play come back only when there is also no error.
     */
    override fun hideDataUsageView() {
        when {
            grpDataUsage.visibility == View.INVISIBLE -> return
        }
        grpDataUsage.visibility = View.INVISIBLE
        when {
            grpPaymentSmall.visibility != View.VISIBLE -> {
                btnFullScreen.visibility = View.VISIBLE
                when {
                    grpError.visibility != View.VISIBLE -> {
                        btnMute.visibility = View.VISIBLE
                        btnPlayPauseSmall.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Mirror of showDetailPanel: the container slides from 0 to its width over 300 ms, then the
     * group becomes GONE. A group that is already GONE is left untouched.
     */
    override fun hidePictureBookDetail() {
        when {
            grpPictureBookDetail.visibility == View.GONE -> return
        }
        grpPictureBookDetail.startAnimation(
            AlphaAnimation(1f, 0f).apply { duration = 300L }
        )
        btnSlideOut.startAnimation(TranslateAnimation(0f, pictureBookDetailContainer.width.toFloat(), 0f, 0f).apply { duration = 300L })
        pictureBookDetailContainer.startAnimation(
            TranslateAnimation(
                0f,
                pictureBookDetailContainer.width.toFloat(),
                0f,
                0f
            ).apply { duration = 300 }
        )
        grpPictureBookDetail.visibility = View.GONE
    }

    /**
     * Re-enables page scrolling, which showPlayingCompleteView disabled, and hides the small
     * actions and both panels.
     */
    override fun hidePlayingCompleteView() {
        bookView.setScrollEnabled(true)
        grpActionSmall.visibility = View.INVISIBLE
        singleBookPlayingCompleteView?.visibility = View.INVISIBLE
        serialBookPlayingCompleteView?.visibility = View.INVISIBLE
    }

    /**
     * Creates the controller with this view as its callback target, then setController applies the
     * stored auto-turn preference.
     */
    override fun init(okHttpClient: OkHttpClient) {
        pictureBookController = PictureBookController(context, okHttpClient, this)
        setController(pictureBookController)
    }

    /**
     * Sets both positions to the same index, so the next selection of another page reports paging
     * for this one.
     */
    override fun initTargetPosition(position: Int) {
        targetPosition = position.also {
            currentPosition = it
        }
    }

    override fun initViewPagerPosition(index: Int) {
        bookView.setInitPosition(index)
    }

    override fun isCurrentAccountVip(): Boolean = hostSupport.isCurrentAccountVip()

    /**
     * Each && return true exits as soon as one panel is VISIBLE; panels never inflated count as
     * not showing.
     */
    override fun isPlayingCompleteViewShowing(): Boolean {
        serialBookPlayingCompleteView?.visibility == View.VISIBLE && return true
        singleBookPlayingCompleteView?.visibility == View.VISIBLE && return true
        return false
    }

    /**
     * Listens for the system volume-change broadcast to notice when the user raises the music
     * volume.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        IntentFilter().run {
            addAction("android.media.VOLUME_CHANGED_ACTION")
            context.registerReceiver(muteStateReceiver, this)
        }
    }

    override fun onBuyVip(pictureBook: PictureBook) {
        hostSupport.onBuyVip(pictureBook)
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
     * which is ignored here. The order then detaches the page listener, unmutes through
     * applyMuteState, stops the hide timer, releases the controller and drops the authorization
     * listener.
     */
    override fun onDetachedFromWindow() {
        try {
            context.unregisterReceiver(muteStateReceiver)
        } catch (ignore: IllegalArgumentException) {
        }
        bookView.setBookViewListener(null)
        applyMuteState(false)
        removeCallbacks(hideControlsRunnable)
        when {
            ::pictureBookController.isInitialized -> {
                pictureBookController.release()
            }
        }
        AuthorizationCenter.getInstance().removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onExit(pictureBook: PictureBook) {
        hostSupport.onExit(pictureBook)
    }

    override fun onMediaClick(resId: ResId, pictureBook: PictureBook) {
        hidePlayingCompleteView()
        hostSupport.onMediaClick(resId, pictureBook)
    }

    override fun onPayment(pictureBook: PictureBook) {
        hostSupport.onPayment(pictureBook)
    }

    /**
     * The mute tip appears only for books the user can play, either through album authorization or
     * record access.
     */
    override fun onPictureBookSchedule(pictureBookMedia: PictureBookMedia) {
        hidePlayingCompleteView()
        when {
            !pictureBookMedia.pictureBookDetail.isAuthorized &&
                !isRecordAccessible(pictureBookMedia.pictureBook) -> return
        }
        showMuteTipOnce()
    }

    /**
     * The host is told first. In simple mode this view also prepares and starts the next book from
     * position 0 by itself.
     */
    override fun onPlayNext(resId: ResId, position: Long, pictureBook: PictureBook) {
        hidePlayingCompleteView()
        hostSupport.onPlayNext(resId, position, pictureBook)
        when {
            simpleMode -> {
                prepareByPosition(resId, 0)
                start()
            }
        }
    }

    /**
     * Unlike replay and next, this resumes at the given position, truncated to Int.
     */
    override fun onPlayWithoutDataTrack(resId: ResId, position: Long, pictureBook: PictureBook) {
        hidePlayingCompleteView()
        hostSupport.onPlayWithoutDataTrack(resId, position, pictureBook)
        when {
            simpleMode -> {
                prepareByPosition(resId, position.toInt())
                start()
            }
        }
    }

    override fun onReplay(resId: ResId, position: Long, pictureBook: PictureBook) {
        hidePlayingCompleteView()
        hostSupport.onReplay(resId, position, pictureBook)
        when {
            simpleMode -> {
                prepareByPosition(resId, 0)
                start()
            }
        }
    }

    /**
     * A purchase is forwarded only to panels that pass isViewHidden, so a panel that is not
     * VISIBLE gets no update unless simple mode is playing.
     */
    override fun onResourceAuthorizationChanged(resId: ResId, hasAuthorization: Boolean) {
        serialBookPlayingCompleteView?.let {
            when {
                isViewHidden(it) -> {
                    it.onPurchaseRes(resId)
                }
            }
        }
        singleBookPlayingCompleteView?.let {
            when {
                isViewHidden(it) -> {
                    it.onPurchaseRes(resId)
                }
            }
        }
    }

    override fun onShare(pictureBook: PictureBook) {
        hostSupport.onShare(pictureBook)
        pictureBookController.pause()
    }

    /**
     * Account changes follow the same visibility rule as purchases.
     */
    override fun onVipAuthorizationChanged(account: Account?) {
        serialBookPlayingCompleteView?.let {
            when {
                isViewHidden(it) -> {
                    it.onAccountChanged(account)
                }
            }
        }
        singleBookPlayingCompleteView?.let {
            when {
                isViewHidden(it) -> {
                    it.onAccountChanged(account)
                }
            }
        }
    }

    override fun prepareByIndex(resId: ResId, startIndex: Int) {
        pictureBookController.prepareByIndex(resId, startIndex)
    }

    override fun prepareByPlayer() {
        pictureBookController.syncWithPlayer()
    }

    override fun prepareByPosition(resId: ResId, startPosition: Int, isStrict: Boolean) {
        pictureBookController.prepareByPosition(resId, startPosition, isStrict)
    }

    /**
     * Clears the page limit flag so onPageSelected handles selections again.
     */
    override fun reset() {
        pageLimited = false
    }

    /**
     * A disabled collect button is also drawn at half opacity.
     */
    override fun setCollectionEnabled(isEnabled: Boolean) {
        when {
            isEnabled -> {
                btnCollect.isEnabled = true
                btnCollect.alpha = 1.0f
            }
            else -> {
                btnCollect.isEnabled = false
                btnCollect.alpha = 0.5f
            }
        }
    }

    override fun setCollectionState(isCollected: Boolean) {
        btnCollect.isSelected = isCollected
    }

    /**
     * The stored auto-turn preference is pushed to each controller as it is set.
     */
    override fun setController(pictureBookController: PictureBookController) {
        this.pictureBookController = pictureBookController.also {
            it.setAutoPageTurningEnabled(isAutoTurnPageEnabled())
        }
    }

    /**
     * currentPosition is updated before bookView moves. A selection callback for this index
     * therefore does not count as user paging.
     */
    override fun setCurrentItem(position: Int) {
        when {
            currentPosition == position -> return
        }
        currentPosition = position
        bookView.setCurrentPage(position)
    }

    /**
     * Pauses while in the background. Coming back re-syncs with the player, since playback state
     * may have changed meanwhile.
     */
    fun setInBackground(inBackground: Boolean) {
        pictureBookController.setPaused(inBackground)
        when {
            !inBackground -> {
                Logger2.log("PictureBookController", "pictureBookController.syncWithPlayer")
                pictureBookController.syncWithPlayer()
            }
        }
    }

    /**
     * The adapter captures subtitlesEnabled now, so setSubtitleEnabled must come first to take
     * effect. The small play button becomes visible once a player is attached.
     */
    override fun setInteractivePlayer(interactivePlayer: StageApi) {
        bookView.apply {
            setBookAdapter(PictureBookPagerAdapter(context, interactivePlayer, subtitlesEnabled))
        }
        btnPlayPauseSmall.visibility = View.VISIBLE
    }

    fun setMuteEnabled(enabled: Boolean) {
        muteEnabled = enabled
    }

    override fun setOnPictureBookChangedListener(listener: PictureBookView.OnPictureBookChangedListener) {
        pictureBookController.setOnPictureBookChangedListener(listener)
    }

    /**
     * Formats the given 1-based page number and total through the fmt_page_number string resource.
     */
    override fun setPageIndicator(pageNumber: Int, total: Int) {
        txtPageNumber.text = getContext().getString(R.string.fmt_page_number, pageNumber, total)
    }

    override fun setPageLimit(position: Int) {
        bookView.setPageLimit(position)
    }

    /**
     * The small button mirrors the big one. Clearing the selection, which means playing, restarts
     * the two-second hide timer.
     */
    override fun setPlayPauseButtonSelected(isSelected: Boolean) {
        btnPlayPause.isSelected = isSelected
        btnPlayPauseSmall.isSelected = btnPlayPause.isSelected
        when {
            !isSelected -> {
                removeCallbacks(hideControlsRunnable)
                postDelayed(hideControlsRunnable, 2000L)
            }
        }
    }

    override fun setScreenOn(keepScreenOn: Boolean) {
        this.keepScreenOn = keepScreenOn
    }

    override fun setSimpleModeActionListener(listener: PictureBookView.SimpleModeActionListener) {
        simpleActionListener = listener
    }

    /**
     * Subtitles follow the inverse of the argument, but simple mode, muting support and auto page
     * turning are switched on whatever is passed. applyMuteState(false) then unmutes the stream.
     * The controller must exist before this runs.
     */
    override fun setSimpleModeEnabled(enabled: Boolean) {
        setSubtitleEnabled(!enabled)
        simpleMode = true
        setMuteEnabled(true)
        applyMuteState(false)
        grpAction.visibility = View.INVISIBLE
        txtPageNumber.visibility = View.INVISIBLE
        grpSimpleMode.visibility = View.VISIBLE
        pictureBookController.setAutoPageTurningEnabled(true)
        pictureBookController.onVisibilityChanged(true)
        hideControls()
    }

    /**
     * Stored only; it takes effect the next time setInteractivePlayer builds an adapter.
     */
    override fun setSubtitleEnabled(enabled: Boolean) {
        subtitlesEnabled = enabled
    }

    /**
     * Hides every playback control so only the retry overlay remains.
     */
    override fun showBookLoadingErrorView() {
        grpError.visibility = View.VISIBLE
        btnMute.visibility = View.INVISIBLE
        btnFullScreen.visibility = View.INVISIBLE
        grpLoading.visibility = View.INVISIBLE
        btnPlayPauseSmall.visibility = View.INVISIBLE
    }

    /**
     * Keeps the small play button visible during loading but hides the completion actions and the
     * buttons that need a loaded book.
     */
    override fun showBookLoadingView() {
        grpLoading.visibility = View.VISIBLE
        grpError.visibility = View.INVISIBLE
        btnFullScreen.visibility = View.INVISIBLE
        btnMute.visibility = View.INVISIBLE
        btnPlayPauseSmall.visibility = View.VISIBLE
        grpActionSmall.visibility = View.INVISIBLE
    }

    /**
     * The free-flow button appears only when the host enables it. Playback buttons are hidden
     * until hideDataUsageView restores them.
     */
    override fun showDataUsageView() {
        grpDataUsage.visibility = View.VISIBLE
        btn_free_flow.visibility = when {
            !hostSupport.isFreeFlowEnabled -> View.GONE
            else -> View.VISIBLE
        }
        btnFullScreen.visibility = View.INVISIBLE
        btnMute.visibility = View.INVISIBLE
        btnPlayPauseSmall.visibility = View.INVISIBLE
    }

    override fun showMediaNotOnShelfView() {
        hostSupport.showMediaNotOnShelfDialog()
    }

    /**
     * Scrolling stops first. In simple mode the large panels are never shown. A playable book gets
     * only the small action panel, with next hidden for single books. Otherwise the payment panel
     * is shown: a limit-free album wins, then VIP content, then pay plus VIP, where the VIP button
     * is hidden for VIP accounts. The matching panel is filled but left hidden. Outside simple
     * mode, a book with more than one record gets the serial panel, and all others get the single
     * panel.
     */
    override fun showPlayingCompleteView(pictureBookMedia: PictureBookMedia) {
        bookView.setScrollEnabled(false)
        when {
            simpleMode -> {
                btnMute.visibility = View.INVISIBLE
                btnFullScreen.visibility = View.INVISIBLE
                grpSimpleMode.visibility = View.VISIBLE
                btnPlayPauseSmall.visibility = View.INVISIBLE
                when {
                    pictureBookMedia.pictureBookDetail.isAuthorized ||
                        isRecordAccessible(pictureBookMedia.pictureBook) -> {
                        grpPaymentSmall.visibility = View.INVISIBLE
                        grpActionSmall.visibility = View.VISIBLE
                        when {
                            pictureBookMedia.pictureBookDetail.isSingleBook() ->
                                btnNextSmall.visibility = View.GONE
                            else ->
                                btnNextSmall.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        grpPaymentSmall.visibility = View.VISIBLE
                        grpActionSmall.visibility = View.INVISIBLE
                        when {
                            limitFreeSupport.hasLimitFreeAlbum() -> {
                                btnPaymentSmall.visibility = View.GONE
                                btnBuyVipSmall.run {
                                    text = limitFreeSupport.limitFreeButtonText
                                    visibility = View.VISIBLE
                                }
                            }
                            pictureBookMedia.pictureBookDetail.isVipContent() -> {
                                btnPaymentSmall.visibility = View.GONE
                                btnBuyVipSmall.run {
                                    text = getVipButtonText()
                                    visibility = View.VISIBLE
                                }
                            }
                            else -> {
                                btnPaymentSmall.run {
                                    visibility = View.VISIBLE
                                    text = getPaymentButtonText(pictureBookMedia.pictureBookDetail.albumPaymentInfo)
                                }
                                btnBuyVipSmall.run {
                                    text = getVipButtonTextForPayment(pictureBookMedia.pictureBookDetail.albumPaymentInfo)
                                    visibility = when {
                                        isCurrentAccountVip() -> View.GONE
                                        else -> View.VISIBLE
                                    }
                                }
                            }
                        }
                        when {
                            pictureBookMedia.pictureBookDetail.recordList.size > 1 ->
                                setupSerialPlayingCompleteView(pictureBookMedia)
                            else ->
                                setupSinglePlayingCompleteView(pictureBookMedia)
                        }
                        return
                    }
                }
            }
            pictureBookMedia.pictureBookDetail.recordList.size > 1 ->
                showSerialCompletePanel(pictureBookMedia)
            else ->
                showSingleCompletePanel(pictureBookMedia)
        }
    }

    /**
     * Moves bookView to the screen, and retries its page if it currently shows an error.
     */
    override fun showScreenContent(screenIndex: Int) {
        Logger2.log("KidPictureBookView", "showScreenContent: $screenIndex")
        bookView.setCurrentPage(screenIndex)
        val current = bookView.findPageView(screenIndex) as PageView?
        when {
            current?.isErrorShown() == true -> {
                current.retry()
            }
        }
    }

    /**
     * A null screen is ignored; otherwise the page view at its index, if any, shows its error
     * state.
     */
    override fun showScreenErrorView(screen: Screen?, msg: String) {
        screen?.let {
            (bookView.findPageView(it.screenIndex) as PageView?)?.showError()
        }
    }

    override fun showScreenLoadingView(screen: Screen) {
        // Do nothing
    }

    /**
     * Subtitles go straight to the page view at that index; pages without a view are skipped.
     */
    override fun showSubtitles(screenIndex: Int, subtitles: String) {
        (bookView.findPageView(screenIndex) as PageView?)?.setSubtitles(subtitles)
    }

    /**
     * Clears every simple-mode overlay and the data-usage prompt, then lets scrolling resume
     * before the controller starts.
     */
    override fun start() {
        bookView.setScrollEnabled(true)
        grpPaymentSmall.visibility = View.INVISIBLE
        grpActionSmall.visibility = View.INVISIBLE
        grpDataUsage.visibility = View.INVISIBLE
        btnPlayPauseSmall.visibility = View.VISIBLE
        pictureBookController.start()
    }

    override fun toPictureBookDetailPage(resId: ResId, pictureBook: PictureBook) {
        hostSupport.toPictureBookDetailPage(resId, pictureBook)
    }

    //<editor-fold desc="Inner utils">
    interface AnalyticSupport {

        /**
         * Receives the index of the page the user left and the begin and end of its screen's
         * display time.
         */
        fun onUserPaging(position: Int, start: Long, end: Long)
    }

    interface LimitFreeSupport {

        /**
         * Used as the small VIP button text when hasLimitFreeAlbum returns true, which takes
         * priority over the VIP and payment cases.
         */
        val limitFreeButtonText: String

        fun hasLimitFreeAlbum(): Boolean
    }

    /**
     * Extends the completion actions with the detail view factory, the free-flow switch and the
     * not-on-shelf dialog, all used by this view.
     */
    interface HostSupport : PlayingCompleteViewActionSupport {

        fun getPictureBookDetailView(): PictureBookDetailView

        val isFreeFlowEnabled: Boolean

        fun showMediaNotOnShelfDialog()
    }

    /**
     * Session生命期内有效，离开页面即失效
     */
    inner class MuteStateReceiver : BroadcastReceiver() {

        /**
         * Reacts only to volume changes of STREAM_MUSIC with a level above 0; missing extras
         * default to -1 and are ignored. It clears the mute button and the shared flag and hides
         * both tips, but leaves userUnmuted as it is.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || context == null) return
            when (intent.action ?: "") {
                "android.media.VOLUME_CHANGED_ACTION" -> {
                    val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                    val currentVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1)
                    when {
                        streamType == AudioManager.STREAM_MUSIC && currentVolume > 0 -> {
                            btnMute.isSelected = false
                            setMuteState(false)
                            txtMuteTips.visibility = View.INVISIBLE
                            txtMuteTips2.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be assigned before any button that reports through it is tapped, because the field is
     * lateinit and is not checked.
     */
    interface ActionListener {

        fun onAutoTurnPageConfigChanged(autoTurnPage: Boolean)

        fun onDataUsageAllowAlwaysClick()

        fun onDataUsageAllowClick()

        fun onFreeFlowClick()

        fun onPauseClick()

        fun onPictureBookDetailClick()

        fun onPlayClick()

        fun onShareClick(pictureBook: PictureBook)
    }
    //</editor-fold>
}
