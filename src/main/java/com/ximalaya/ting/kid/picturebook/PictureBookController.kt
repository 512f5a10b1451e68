/*
 * Keeps an audio player handle and a stage engine in step, so that picture-book screens are shown
 * in time with the audio. The constructor registers with PlayerHelper. When the handle arrives,
 * the listeners are attached and loadBook sets a PictureBookMedia source. The onSourceSet handler
 * then loads the stage data into the engine, applies a page limit and opens the start screen.
 * Progress ticks give the engine its playback time. Engine callbacks show screens, seek the audio
 * to each screen's display begin, pause at page ends or barriers, and turn pages when auto page
 * turning is on. Flags shared by both listener objects decide how resume and turnToPage react, and
 * syncWithPlayer rebuilds the view from media that is already playing.
 */
package com.ximalaya.ting.kid.picturebook

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ximalaya.ting.android.interactiveplayerengine.CacheHost
import com.ximalaya.ting.android.interactiveplayerengine.StageEngine
import com.ximalaya.ting.android.interactiveplayerengine.StageListener
import com.ximalaya.ting.android.interactiveplayerengine.model.Element
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen
import com.ximalaya.ting.android.interactiveplayerengine.model.StageData
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.UrlUtils
import com.ximalaya.ting.kid.domain.exception.ResourceException
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.listener.SizeListener
import com.ximalaya.ting.kid.playerservice.model.Barrier
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerError
import com.ximalaya.ting.kid.playerservice.model.PlayerState
import com.ximalaya.ting.kid.playerservice.model.SchedulingType
import com.ximalaya.ting.kid.xmplayeradapter.exception.PictureBookLoadException
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls
import okhttp3.OkHttpClient
import java.io.File

class PictureBookController(context: Context, okHttpClient: OkHttpClient,
                            pictureBookView: PictureBookView) {
    /**
     * Set only by handleCreatedListener. pause, resume and loadBook return early until it exists,
     * so calls made before the handle is created do nothing.
     */
    private lateinit var playerHandle: PlayerHandle
    /**
     * Set by both prepare methods and by syncWithPlayer. start refuses to run until it is true.
     */
    private var prepared = false
    private var started = false
    /**
     * Stays -1 until a prepare call. While it is negative, loadBook shows the loading view and
     * returns without setting a source.
     */
    private var startIndex = -1
    /**
     * When it is greater than 0, onSourceSet picks the screen covering this playback position
     * instead of using startIndex.
     */
    private var startPosition = -1
    /**
     * Changed only through setPaused. onScreenShown reads it to choose between turning the page
     * and leaving a pending screen-end pause.
     */
    private var paused = false
    /**
     * True after the player was paused at the end of a screen without an auto turn. resume and
     * advancePage then switch screens instead of toggling playback. onScreenSelected and
     * onResuming clear it.
     */
    private var pendingScreenPause = false
    private lateinit var resId: ResId
    private var changedListener: PictureBookView.OnPictureBookChangedListener? = null
    /**
     * Replaced by createBookPlayer on every load or sync. The previous engine is released first.
     */
    private lateinit var bookPlayer: StageEngine
    /**
     * Once true, every StageListener callback below returns early.
     */
    private var released = false

    private var pictureBookMedia: PictureBookMedia? = null
    /**
     * Set when showScreen halts on a pending barrier. resume and turnToPage check it before
     * resuming playback.
     */
    private var pausedByBarrier = false
    /**
     * Set by resume so the next showScreen goes past a pending barrier once. showScreen clears it
     * after it gets through.
     */
    private var barrierBypass = false
    /**
     * Cleared by loadBook. While false, progress is not sent to the engine. The first matching
     * onPlayingMedia sets it and seeks to the selected screen.
     */
    private var mediaLoaded = false

    private val appContext: Context = context
    private val okHttpClient: OkHttpClient = okHttpClient
    private val pictureBookView: PictureBookView = pictureBookView

    /**
     * Set when the source matches resId, or by syncFromPlayer, and cleared by loadBook. Player
     * events and progress ticks for a stale source are ignored while it is false.
     */
    private var playbackActive = false
    /**
     * Set when the complete view is shown for an unplayable book. showScreen then draws no page
     * over it.
     */
    private var playingCompleteShown = false
    private var stageComplete = false
    private var screenFailed = false
    /**
     * True between screen selection and the end of the screen. Progress is forwarded only while it
     * is set.
     */
    private var screenOn = false
    /**
     * Makes sure hideBookLoadingView runs once per load, on the first selected screen.
     */
    private var bookLoadingHidden = false
    /**
     * The last screen selected by the engine. onPlayingMedia seeks to its display begin the first
     * time the book starts playing.
     */
    private var initScreen: Screen? = null
    /**
     * Set by syncWithPlayer. syncFromPlayer does nothing without it, and showScreen consumes it to
     * keep the current audio position instead of seeking.
     */
    private var syncPending = false
    /**
     * Every source the player reports is kept here. resume reloads the book when the last source
     * was not a picture book.
     */
    private var lastMedia: Media<*>? = null
    private var autoPageTurningEnabled = true
    private val bookPlayerCallback = object : CacheHost {
        override fun getHttpClient(): OkHttpClient {
            return okHttpClient
        }

        // Collects the URLs of PICTURE elements only, compared upper-cased, so "picture" matches
        // too. TEXT and other elements are not cached.
        override fun getResourceUrls(screen: Screen): Array<String> {
            val urls = ArrayList<String>()
            screen.elements
                    .filter { el -> el.type.toUpperCase() == "PICTURE" }
                    .forEach { el -> urls.add(el.url) }
            return urls.toTypedArray()
        }

        override fun getCacheKey(url: String): String {
            return UrlUtils.toCacheKey(url)
        }

        override fun getCacheDirectory(): File {
            return File(appContext.cacheDir, "book")
        }

        override fun getMaxCacheSize(): Int {
            // 20 * 1024 * 1024 = 20,971,520 bytes.
            return 20 * 1024 * 1024
        }
    }

    private val bookPlayerListener = object : StageListener {
        override fun onScreenPrepared(screen: Screen, elements: List<Element>) {
            showScreen(screen)
        }

        // Resets the per-screen state as soon as the engine selects a screen, before its content
        // is ready. The book loading view is swapped for the screen loading view.
        override fun onScreenSelected(screen: Screen) {
            if (released) return
            initScreen = screen
            screenFailed = false
            Logger2.d(TAG, "onShowScreenStart: $screen")
            pictureBookView.setScreenOn(true)
            screenOn = true
            pendingScreenPause = false
            if (!bookLoadingHidden) {
                bookLoadingHidden = true
                pictureBookView.hideBookLoadingView()
            }
            updatePageIndicator()
            pictureBookView.showScreenLoadingView(screen)
        }

        // Runs at the end of a screen. checkPageLimit gets the next index, screenIndex + 1. With
        // freePageCount 3, the end of screen 2 gives checkPageLimit(3), which shows the complete
        // view. The last screen neither turns nor pauses. With auto turning on and not paused, the
        // player is paused and the view moves to the next page. Otherwise pendingScreenPause is
        // set, so a later resume or advancePage continues.
        override fun onScreenShown(screen: Screen) {
            Logger2.d(TAG, "onScreenComplete: $screen")
            if (!playbackActive || released) return
            pictureBookView.setScreenOn(false)
            screenOn = false
            if (!checkPageLimit(screen.screenIndex + 1)) return
            if (screen.screenIndex == bookPlayer.screenCount - 1) return
            if (isAutoPageTurning && !isPaused) {
                Logger2.d(TAG, "pause for paging...")
                playerHandle.pause()
                if (screen.screenIndex < bookPlayer.screenCount) {
                    pictureBookView.setCurrentItem(screen.screenIndex + 1)
                }
            } else {
                Logger2.d(TAG, "pause for screen ending")
                if (!isPaused) {
                    pendingScreenPause = true
                    playerHandle.pause()
                }
            }
        }

        // Marks the screen as failed, so the next resume re-selects the current screen instead of
        // toggling playback.
        override fun onScreenError(screen: Screen?, error: String) {
            if (released) return
            screenFailed = true
            Logger2.d(TAG, "onShowScreenFail: $screen")
            pictureBookView.setScreenOn(false)
            updatePageIndicator()
            pictureBookView.showScreenErrorView(screen, error)
        }

        // Uses the first TEXT element of the batch as subtitles, and only when its chineseText is
        // not empty.
        override fun onElementsShown(index: Int, elements: List<Element>) {
            if (released) return
            val subtitlesElement = findTextElement(elements) ?: return
            if (TextUtils.isEmpty(subtitlesElement.chineseText)) return
            Logger2.d(TAG, "subtitles: ${subtitlesElement.chineseText}")
            pictureBookView.showSubtitles(index, subtitlesElement.chineseText)
        }

        override fun onStageLoaded(stageData: StageData) {
            if (released) return
            Logger2.d(TAG, "onStagePrepared")
        }

        override fun onStageFinished() {
            Logger2.d(TAG, "onStageComplete")
            if (released) return
            // Read by resume and turnToPage, which then rebuild the whole book with prepareByIndex
            // instead of switching screens.
            stageComplete = true
        }

        override fun onNoScreen() {
            if (released) return
            pictureBookView.showBookLoadingErrorView()
        }

        private fun findTextElement(elements: List<Element>): Element? {
            for (element in elements) {
                if (element.type.toUpperCase() == "TEXT") {
                    return element
                }
            }
            return null
        }
    }

    /**
     * The display begin is truncated with toInt and is used as the seek position for the screen.
     */
    private fun getDisplayBegin(screen: Screen): Int {
        return screen.displayTime.begin.toInt()
    }

    /**
     * Reached through onScreenPrepared. It returns early while the complete view is up, so a
     * finished or blocked book is not drawn over.
     */
    private fun showScreen(screen: Screen) {
        Logger2.d(TAG, "onScreenShowed: $screen")
        if (released) return
        if (playingCompleteShown || pictureBookView.isPlayingCompleteViewShowing()) return
        screenFailed = false
        pictureBookView.setScreenOn(true)
        screenOn = true
        updatePageIndicator()
        // 等待处理的障碍
        val barrierIndex = playerHandle.barriers.indexOfFirst { barrier ->
            Barrier.barrierTypes.contains(barrier.type)
        }
        // The screen content is still drawn, but the player stays paused and no seek happens until
        // resume sets barrierBypass.
        if (barrierIndex != -1 && !barrierBypass) {
            pausedByBarrier = true
            playerHandle.pause()
            Logger2.d(TAG, "paused by barriers....")
            pictureBookView.showScreenContent(screen.screenIndex)
            return
        }
        pictureBookView.showScreenContent(screen.screenIndex)
        barrierBypass = false

        // reschedule the player when it is stopped, completed or in error
        val snapshot = playerHandle.snapshot
        if (snapshot.playerState.isStopped || snapshot.playerState.isCompleted || snapshot.playerState.isError) {
            playerHandle.schedule(SchedulingType.HEAD)
        }
        // Normally the audio jumps to the start of this screen. After syncWithPlayer it seeks to
        // the current playing position instead, so the audio keeps its place while the view
        // catches up.
        var seekTo = getDisplayBegin(screen)
        if (syncPending) {
            syncPending = false
            seekTo = playerHandle.playingPosition
        }
        Logger2.d(TAG, "seek to: $seekTo")
        playerHandle.seekTo(seekTo)
    }

    /**
     * Shows the data usage view only when the player is suspended or interrupted by a
     * BARRIER_MOBILE_DATA barrier. It hides the view when the player is active, and leaves it
     * unchanged in other states.
     */
    private fun checkDataUsage() {
        if (!::playerHandle.isInitialized) return
        val snapshot = playerHandle.snapshot
        val state = snapshot?.playerState
        // check data usage
        if (state?.isSuspended == true || state?.isInterrupted == true) {
            Logger2.d(TAG, "barrier:" + snapshot!!.barrier)
            val barrier = snapshot.barrier
            if (barrier != null && barrier.type == "BARRIER_MOBILE_DATA") {
                pictureBookView.showDataUsageView()
            }
        } else if (snapshot != null && state != null && state.isActive) {
            pictureBookView.hideDataUsageView()
        }
    }

    private fun updatePageIndicator() {
        // The engine's index is zero-based. For example, index 0 of 12 screens shows page 1 of 12.
        val page = bookPlayer.currentIndex + 1
        pictureBookView.setPageIndicator(page, bookPlayer.screenCount)
    }

    private fun createBookPlayer() {
        // Only one engine stays alive. The new one reuses the same listener and cache host
        // objects.
        if (this::bookPlayer.isInitialized) bookPlayer.release()
        bookPlayer = StageEngine(bookPlayerListener, bookPlayerCallback)
    }

    private val progressListener = object : SizeListener() {
        // Sends the player's current position to the engine as playback time, which drives screen
        // selection and element display.
        override fun onSizeChanged(current: Int, total: Int) {
            if (!playbackActive || !mediaLoaded || !screenOn) return
            bookPlayer.onPlaybackTime(current)
        }
    }

    /**
     * The loading view is shown even when it returns early. handleCreatedListener and the prepare
     * methods both call it, so the source is set once both a start index and a handle exist.
     */
    private fun loadBook() {
        pictureBookView.showBookLoadingView()
        stageComplete = false
        if (startIndex < 0 || !this::playerHandle.isInitialized) {
            return
        }
        // The flags are reset before setSource, so events for the earlier media are ignored until
        // onSourceSet matches the new resId.
        checkDataUsage()
        createBookPlayer()
        pictureBookView.reset()
        bookLoadingHidden = false
        playingCompleteShown = false
        playbackActive = false
        mediaLoaded = false
        try {
            Logger2.d(TAG, "setup media: $resId")
            playerHandle.setSource(PictureBookMedia(PictureBookMedia.Id(resId)))
        } catch (throwable: Throwable) {
            pictureBookView.showBookLoadingErrorView()
        }
    }

    /**
     * Rebuilds the engine and view from the media the player already holds, and leaves the
     * player's state unchanged. It returns after createBookPlayer without loading a stage when
     * dataPath is empty.
     */
    private fun syncFromPlayer() {
        if(!syncPending) {
            return
        }
        if (!this::playerHandle.isInitialized) return
        val media = playerHandle.currentMedia
        if (media == null || media !is PictureBookMedia) return
        checkDataUsage()
        bookLoadingHidden = false
        playbackActive = true
        mediaLoaded = true
        resId = media.mediaId.resId2
        pictureBookMedia = media
        createBookPlayer()
        if (TextUtils.isEmpty(media.dataPath)) return
        bookPlayer.loadStage(media.dataPath)
        pictureBookView.setInteractivePlayer(bookPlayer)
        // Authorized gives no limit. A trial free book is limited to freePageCount, and a trial
        // book that is not free has no limit. Any other book is limited to freePageCount: not
        // authorized and not trial with freePageCount 2 gives 2.
        val pageLimit = if (pictureBookMedia!!.isAuthorized2) {
            Int.MAX_VALUE
        } else if (pictureBookMedia!!.isTryOut2) {
            if (pictureBookMedia!!.isFreeBook) {
                pictureBookMedia!!.freePageCount
            } else {
                Int.MAX_VALUE
            }
        } else {
            pictureBookMedia!!.freePageCount
        }
        pictureBookView.setPageLimit(pageLimit)
        val playerState = playerHandle.getPlayerState()
        // An idle, stopped or completed player shows the complete view. Otherwise the screen
        // covering the playing position is opened.
        if (playerState.isCompleted || playerState.isStopped || playerState.isIdle) {
            showScreenOrComplete(null)
        } else {
            val screen = bookPlayer.findScreenAt(playerHandle.getPlayingPosition())
            showScreenOrComplete(screen)
        }
    }

    private fun showScreenOrComplete(screen: Screen?) {
        if (screen == null) {
            // A null screen means the book has no page to open, so the complete view is shown if
            // media is known.
            pictureBookMedia?.let { pictureBookView.showPlayingCompleteView(it) }
        } else {
            bookPlayer.switchToScreen(screen.screenIndex)
            pictureBookView.setCurrentItem(screen.screenIndex)
        }
    }

    /**
     * Continues a screen-end pause by moving the engine to the next screen. It does nothing unless
     * such a pause is pending.
     */
    private fun advancePage() {
        if (!this::playerHandle.isInitialized) return
        if (!pendingScreenPause) return
        pausedByBarrier = false
        bookPlayer.switchToScreen(bookPlayer.currentIndex + 1)
    }

    private fun onStarted() {

    }

    val currentMedia: PictureBookMedia?
        get() = pictureBookMedia

    /**
     * Returns null before any prepare or sync has set resId.
     */
    fun getResId(): ResId? {
        if (!::resId.isInitialized) {
            return null
        }
        return resId
    }

    val playingPosition: Int
        get() = playerHandle.getPlayingPosition()

    val isPaused: Boolean
        get() = paused

    /**
     * Returns false when no media is set. Only an unauthorized trial free book is limited. With
     * freePageCount 3, index 3 is blocked because 3 > 2, and index 2 passes. When blocked, it also
     * shows the complete view and pauses the player.
     */
    fun checkPageLimit(screenIndex: Int): Boolean {
        val media = pictureBookMedia ?: return false
        if (media.isTryOut2 && media.isFreeBook && screenIndex > media.freePageCount - 1
                && !media.isAuthorized2) {
            Logger2.d(TAG, "showPlayingCompleteView...")
            pictureBookView.showPlayingCompleteView(pictureBookMedia!!)
            playerHandle.pause()
            return false
        }
        return true
    }

    /**
     * Returns null when no engine exists yet or when the engine throws for the index.
     */
    fun getScreen(index: Int): Screen? {
        if (!this::bookPlayer.isInitialized) return null
        return try {
            bookPlayer.getScreen(index)
        } catch (throwable: Throwable) {
            null
        }
    }

    val pageCount: Int
        get() {
            if (!this::bookPlayer.isInitialized) {
                return 0
            }
            return bookPlayer.screenCount
        }

    fun pause() {
        if (!this::playerHandle.isInitialized) return
        Logger2.d(TAG, "pause!")
        playerHandle.pause()
    }

    fun prepareByIndex(resId: ResId, index: Int) {
        Logger2.d(TAG, "prepareByIndex: $resId, $index")
        prepared = true
        this.resId = resId
        startIndex = index
        // A zero startPosition makes onSourceSet open startIndex instead of looking up a position.
        startPosition = 0
        loadBook()
    }

    fun prepareByPosition(resId: ResId, position: Int, autoPlay: Boolean) {
        Logger2.d(TAG, "prepareByPosition: $resId, $position, $autoPlay")
        prepared = true
        startPosition = position
        // startIndex 0 lets loadBook pass its negative-index check, and is the fallback page when
        // no position lookup applies.
        startIndex = 0
        this.resId = resId
        loadBook()
    }

    fun stop() {
        try {
            // The complete view is shown before stopping when media is set. Any throw, including
            // from a missing player handle, is swallowed.
            pictureBookMedia?.let { pictureBookView.showPlayingCompleteView(it) }
            playerHandle.stop()
        } catch (throwable: Throwable) {
        }
    }

    fun release() {
        // Set first, so any engine callback arriving afterwards returns early. The player is
        // paused before it is released.
        released = true
        if (this::playerHandle.isInitialized) {
            playerHandle.pause()
            playerHandle.release()
        }
        if (this::bookPlayer.isInitialized) bookPlayer.release()
    }

    fun reload() {
        loadBook()
    }

    fun resume() {
        if (!this::playerHandle.isInitialized) return
        // A different kind of media was set on the shared player, so the book source has to be set
        // again before playback.
        if (lastMedia != null && lastMedia !is PictureBookMedia) {
            reload()
            return
        }
        when {
            stageComplete -> {
                stageComplete = false
                prepareByIndex(resId, bookPlayer.currentIndex)
            }
            pendingScreenPause || screenFailed -> {
                pausedByBarrier = false
                barrierBypass = true
                bookPlayer.switchToScreen(bookPlayer.currentIndex)
            }
            pausedByBarrier -> {
                pausedByBarrier = false
                barrierBypass = true
                bookPlayer.switchToScreen(bookPlayer.currentIndex)
            }
            else -> {
                PlayerControls.togglePlayback(playerHandle)
            }
        }
    }

    fun setAutoPageTurningEnabled(enabled: Boolean) {
        autoPageTurningEnabled = enabled
        Logger2.d(TAG, "autoPageTurningEnabled: $enabled")
        // Turning auto paging back on continues a pending screen-end pause at once by moving to
        // the next page.
        if (autoPageTurningEnabled) {
            advancePage()
        }
    }

    val isAutoPageTurning: Boolean
        get() {
            return autoPageTurningEnabled
        }

    /**
     * A finished stage reloads the book at the requested page. The same page resumes the audio
     * unless a barrier is holding it. Another page is switched in the engine, which leads to
     * showScreen seeking to that page.
     */
    fun turnToPage(index: Int) {
        if (stageComplete) {
            stageComplete = false
            prepareByIndex(resId, index)
            return
        }
        if (index == bookPlayer.currentIndex) {
            if (!pausedByBarrier) {
                playerHandle.resume()
            }
        } else {
            bookPlayer.switchToScreen(index)
        }
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setOnPictureBookChangedListener(listener: PictureBookView.OnPictureBookChangedListener) {
        changedListener = listener
    }

    /**
     * Runs its start step once per controller, and only after a prepare or sync.
     */
    fun start() {
        if (!prepared) {
            Logger2.w(TAG, "prepare picture book before start!")
            return
        }
        if (started) {
            return
        }
        started = true
        onStarted()
    }

    fun onVisibilityChanged(visible: Boolean) {

    }

    /**
     * 同步播放器与PictureBookView
     */
    fun syncWithPlayer() {
        Logger2.d(TAG, "syncWithPlayer")
        // Marks the controller as prepared so start proceeds. syncPending is set before
        // syncFromPlayer, which does nothing without it.
        prepared = true
        syncPending = true
        syncFromPlayer()
    }

    private val playerEventListener = object : PlayerListener() {
        // Ignored until the current book's source is active. Completion of other media types does
        // not show the complete view.
        override fun onComplete(media: Media<*>?) {
            if (!playbackActive) return
            if (media !is PictureBookMedia) {
                return
            }
            pictureBookView.setPlayPauseButtonSelected(true)
            pictureBookView.showPlayingCompleteView(media)
        }

        // Loading failures show the book loading error, and resource failures show the
        // not-on-shelf view. The play/pause button is set to selected for every error.
        override fun onError(media: Media<*>?, playerError: PlayerError?) {
            if (playerError?.throwable is PictureBookLoadException) {
                pictureBookView.hideBookLoadingView()
                pictureBookView.showBookLoadingErrorView()
            } else if (playerError?.throwable is ResourceException) {
                val resId = (playerError.throwable as ResourceException).resId
                if (resId.groupId == 0L) {
                    pictureBookView.showMediaNotOnShelfView()
                } else {
                    pictureBookView.showMediaNotOnShelfView()
                }
            }
            pictureBookView.setPlayPauseButtonSelected(true)
        }

        override fun onPaused(media: Media<*>?, pauseCause: Barrier?) {
            pictureBookView.setPlayPauseButtonSelected(true)
        }

        override fun onPlayerStateChanged(playerState: PlayerState) {
            checkDataUsage()
        }

        // The first time the prepared book plays, the audio seeks to the display begin of the last
        // selected screen, if one is set.
        override fun onPlayingMedia(media: Media<*>?) {
            if (!playbackActive) return
            pictureBookView.setPlayPauseButtonSelected(false)
            pictureBookView.hidePictureBookDetail()
            if (media is PictureBookMedia && media.mediaId.resId2 == resId) {
                if (!mediaLoaded) {
                    mediaLoaded = true
                    initScreen?.let {
                        playerHandle.seekTo(getDisplayBegin(it))
                    }
                }
            }
        }

        override fun onResumed(media: Media<*>?) {
            if (!playbackActive) return
            pictureBookView.setPlayPauseButtonSelected(false)
        }

        override fun onResuming(media: Media<*>?) {
            pendingScreenPause = false
            pictureBookView.hidePictureBookDetail()
        }

        // Every source is recorded in lastMedia. The rest runs only for a picture book whose resId
        // matches the one prepared, which makes the book active and loads its stage.
        override fun onSourceSet(media: Media<*>?) {
            lastMedia = media
            pictureBookView.hidePlayingCompleteView()
            if (media !is PictureBookMedia || !this@PictureBookController::resId.isInitialized) return
            if (media.mediaId.resId2 == resId) {
                changedListener?.onPictureBookChanged(media)
                playbackActive = true
                pictureBookMedia = media
                bookPlayer.loadStage(media.dataPath)
                pictureBookView.setInteractivePlayer(bookPlayer)
                val pageLimit = if (currentMedia!!.isAuthorized2) {
                    Int.MAX_VALUE
                } else if (currentMedia!!.isTryOut2) {
                    if (currentMedia!!.isFreeBook) {
                        currentMedia!!.freePageCount
                    } else {
                        Int.MAX_VALUE
                    }
                } else {
                    currentMedia!!.freePageCount
                }
                pictureBookView.setPageLimit(pageLimit)
                pictureBookView.onPictureBookSchedule(media)
                // A positive startPosition opens the screen at that position. With no screen
                // found, or when the book is neither authorized nor a trial, screen 0 opens under
                // the complete view. For example, startPosition 0, startIndex 4 and authorized
                // schedules the player and opens screen 4.
                if (startPosition > 0) {
                    val screen = bookPlayer.findScreenAt(startPosition)
                    Logger2.d(TAG, "prepareByIndex screen: $screen")
                    if (screen != null) {
                        if (currentMedia!!.isAuthorized2 || currentMedia!!.isTryOut2) {
                            playerHandle.schedule(SchedulingType.HEAD)
                            initPosition(screen.screenIndex)
                        } else {
                            initPosition( 0)
                            showPlayingComplete()
                        }
                    } else {
                        initPosition(0)
                        showPlayingComplete()
                    }
                } else {
                    if (currentMedia!!.isAuthorized2 || currentMedia!!.isTryOut2) {
                        playerHandle.schedule(SchedulingType.HEAD)
                        initPosition(startIndex)
                    } else {
                        initPosition(0)
                        showPlayingComplete()
                    }
                }
            }
        }

        private fun showPlayingComplete() {
            // showScreen reads this flag and ignores screens while the complete view is up.
            playingCompleteShown = true
            pictureBookView.showPlayingCompleteView(currentMedia!!)
        }

        private fun initPosition(index: Int) {
            // The view is given the target page before the engine switches, so the selection
            // callbacks that follow match the view.
            pictureBookView.initTargetPosition(index)
            bookPlayer.switchToScreen(index)
        }

    }

    private val handleCreatedListener = object : PlayerHelper.OnPlayerHandleCreatedListener {
        // Stores the handle and attaches the progress and state listeners before loadBook, so
        // events from the source it sets are received.
        override fun onPlayerHandleCreated(playerHandle: PlayerHandle) {
            Log.w("TingTest", "PictureBookController onPlayerHandleCreated() $playerHandle")
            this@PictureBookController.playerHandle = playerHandle
            playerHandle.addProgressListener(progressListener)
            playerHandle.addPlayerStateListener(playerEventListener)
            loadBook()
        }
    }

    init {
        // The page indicator reads 0 of 0 until the engine reports screens.
        this.pictureBookView.setController(this)
        this.pictureBookView.setPageIndicator(0, 0)
        PlayerHelper.getInstance().addListener(handleCreatedListener)
    }

    companion object {
        private const val TAG = "PictureBookController"
    }
}
