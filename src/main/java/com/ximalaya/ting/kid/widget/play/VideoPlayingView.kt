/*
 * Hosts a player surface inside an aspect-ratio frame. It inflates a layout chosen by the caller
 * and binds to the player handle that PlayerHelper hands to its listener. Video is rendered
 * through a TextureView once the handle, the surface and visibility all allow it. Player callbacks
 * update shared fields such as position, duration and showingAudio, and call updateViews, which
 * redraws the loading, error, audio and cover widgets from the player's snapshot. Touches go
 * through a GestureDetector: taps walk a four-state panel and lock machine, double taps toggle
 * playback, and drags change brightness, volume or position. init must run before touches arrive,
 * because the panel views are lateinit.
 */
package com.ximalaya.ting.kid.widget.play

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.opengl.GLES20
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ximalaya.ting.kid.KidActivity
import com.ximalaya.ting.kid.MainActivity
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.example.ExamplePlayPoint
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.IntListener
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.listener.SizeListener
import com.ximalaya.ting.kid.playerservice.model.Barrier
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerError
import com.ximalaya.ting.kid.playerservice.model.PlayerState
import com.ximalaya.ting.kid.playerservice.model.SchedulingType
import com.ximalaya.ting.kid.playerservice.model.Snapshot
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.service.play.PlayingMonitor
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.util.TimeUtils
import com.ximalaya.ting.kid.widget.AspectRatioFrameLayout
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack
import com.ximalaya.ting.kid.xmplayeradapter.exception.DecodeException
import com.ximalaya.ting.kid.xmplayeradapter.exception.NetworkException
import com.ximalaya.ting.kid.xmplayeradapter.exception.UnsupportedFormatException
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls
import com.miroria.pad.tingkid.R
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

class VideoPlayingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : AspectRatioFrameLayout(context, attrs) {

    companion object {
        /**
         * Tag used when logging the barrier in handleBarrier.
         */
        private val TAG = VideoPlayingView::class.java.simpleName
    }

    /**
     * Taken from the application once; used only to grant mobile data when the mobile-data button
     * is clicked.
     */
    private val playingMonitor: PlayingMonitor = TingApplication.getInstance().playingMonitor

    /**
     * A value of -1 means no reference size has been captured yet. onMeasure or the first
     * onVideoSizeResolved sets it; after that only the landscape swap in onVideoSizeResolved
     * changes it.
     */
    private var viewWidth = -1f
    private var viewHeight = -1f
    private var activity: BaseActivity? = null
    private var surface: Surface? = null
    /**
     * Kept so that a source set before any handle exists can be applied later, when
     * bindPlayerHandle runs bindPlayerSource.
     */
    private var media: Media<*>? = null
    private var mediaIndex = 0
    /**
     * Filled by progressListener and reset to 0 in onScheduling. While totalDuration is 0,
     * horizontal drags do not seek.
     */
    private var currentPosition = 0
    private var totalDuration = 0

    /**
     * When false, a vertical drag on the right half is still recognised as a volume gesture, but
     * it is consumed without changing anything.
     */
    var canSettingVolume: Boolean = false

    private var playerHandle: PlayerHandle? = null
    /**
     * Every volume read and write here uses the same stream id, so getVolume and setVolume agree
     * on the scale.
     */
    private val audioManager: AudioManager = context.getSystemService("audio") as AudioManager
    /**
     * Floored at 1 so the percent conversions in getVolume and setVolume never divide by zero.
     */
    private val maxVolume = Math.max(audioManager.getStreamMaxVolume(3), 1)
    /**
     * Half of the longer screen side, which is the vertical midline in landscape. On a 1920x1080
     * screen this is 960, and a vertical drag that starts left of x=960 adjusts brightness.
     */
    private val halfWidth = Math.max(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels) / 2
    /**
     * Pixels of vertical drag per percent of brightness or volume, using integer division. On a
     * 1080-pixel short side this is 540/100 = 5, so dragging up 100 px adds 20.
     */
    private val verticalStep = Math.min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels) / 2 / 100
    /**
     * Pixels of horizontal drag per position unit. On a 1920-pixel long side this is 960/30 = 32.
     */
    private val seekStep = Math.max(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels) / 2 / 30

    /**
     * While true, bindSurfaceIfReady does not hand the surface to the player.
     */
    private var surfaceHidden: Boolean = false

    /**
     * The lateinit views must exist in every layout passed to init. The nullable views are
     * optional, and every use of them tolerates their absence.
     */
    private lateinit var commandPanel: ViewGroup
    private lateinit var textureView: TextureView
    private lateinit var loadingView: View
    private lateinit var errorGroup: View
    private lateinit var audioGroup: View
    private var audioSwitchingGroup: View? = null
    private var lockButton: View? = null
    private var closeButton: View? = null
    private var playPauseButton: View? = null
    private var switchToAudioButton: View? = null
    private var switchToVideoButton: View? = null
    private var fullScreenButton: View? = null
    private var progressBar: PlayProgressBar? = null
    private var freeFlowButton: View? = null
    private var mobileDataButton: View? = null
    private var dataUsageView: View? = null
    private var coverImage: RotateCircleImgView? = null
    private var coverImageWithSwitching: ImageView? = null
    private var audioCoverAnim: LottieAnimationView? = null
    private lateinit var errorText: TextView
    private var brightnessSettingView: VideoSettingValueView? = null
    private var volumeSettingView: VideoSettingValueView? = null
    private var seekPreviewText: TextView? = null
    private var progressText: TextView? = null
    private var titleText: TextView? = null
    /**
     * Kept so that clearSurface can draw directly onto the texture the player renders into.
     */
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Besides gating the seek itself, this also decides whether a horizontal drag is recognised as
     * a seek gesture at all.
     */
    var canSettingPosition: Boolean = false
    var canSettingBrightness: Boolean = false

    /**
     * Stays null until init calls switchToCommandMode; handleTap ignores taps while it is null.
     */
    private var mode: ViewMode? = null
    /**
     * Set by the switch-to-audio and switch-to-video buttons. It overrides the snapshot-based
     * group choice in updateViews and forces the cover in shouldShowCover.
     */
    private var showingAudio = false
    var actionListener: ActionListener? = null

    /**
     * The last percent applied by setBrightness, clamped to 0..100. init overwrites the initial
     * value with the window's current brightness.
     */
    private var brightness: Int = 1
    private var savedBrightness: Int = 0
    /**
     * Computed during a horizontal drag and committed to the player in onTouchEvent when the
     * finger lifts.
     */
    private var seekTarget: Int = 0
    /**
     * Captured in onDown. Scroll deltas are measured from the gesture's first event and added to
     * these, so repeated onScroll calls do not accumulate.
     */
    private var initialBrightness: Int = 0
    private var initialPosition: Int = 0
    private var initialVolume: Int = 0
    /**
     * A drag must move more than this on either axis before its kind is chosen. On a 1080-pixel
     * short side this is 72 px.
     */
    private val detectorTouchSlop = Math.min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels) / 15

    /**
     * At most one of these is set per gesture, and onDown clears all three.
     */
    private var adjustingPosition = false
    private var adjustingVolume = false
    private var adjustingBrightness = false

    /**
     * Assigned in the init block once gestureListener has been initialised.
     */
    private var gestureDetector: GestureDetector

    /**
     * Registers the three listeners before pushing the source, so the callbacks from setSource
     * reach this view. It then syncs title, buffering, barrier hint and widgets from the handle's
     * current state, and binds the surface last, once everything else is wired.
     */
    private fun bindPlayerHandle(handle: PlayerHandle) {
        this.playerHandle = handle
        handle.addPlayerStateListener(this.playerStateListener)
        handle.addProgressListener(this.progressListener)
        handle.addMediaCacheListener(this.mediaCacheListener)
        this.bindPlayerSource()
        this.updateTitle(handle.currentMedia)
        this.progressBar?.setBufferingPercent(handle.mediaCachePercent)
        this.handleBarrier()
        this.updateViews()
        this.bindSurfaceIfReady()
    }

    /**
     * Registered in onAttachedToWindow. Each handle delivered here replaces the previous
     * playerHandle, and the listeners are attached to the new handle.
     */
    private val handleCreatedListener = PlayerHelper.OnPlayerHandleCreatedListener { createdHandle ->
        bindPlayerHandle(createdHandle)
    }

    private val surfaceListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            surfaceTexture = surface
            // Wraps the texture for the player. The actual binding waits until the handle and
            // visibility also allow it.
            this@VideoPlayingView.surface = Surface(surface)
            bindSurfaceIfReady()
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        // Returning false tells the TextureView not to release the texture itself, and the
        // surfaceTexture field keeps referring to it.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    /**
     * Called after handle binding, surface creation, init and visibility changes, so whichever
     * condition becomes true last performs the bind. The same surface may be bound more than once.
     */
    fun bindSurfaceIfReady() {
        if (this.playerHandle != null && this.surface != null && visibility == View.VISIBLE && !surfaceHidden) {
            this.playerHandle!!.bindSurface(this.surface)
        }
    }

    private val playerStateListener: PlayerListener = object : PlayerListener() {
        override fun onScheduling() {
            // Zeroing the duration disables drag seeking until new progress arrives. Clearing the
            // surface removes the previous media's last frame.
            currentPosition = 0
            totalDuration = 0
            clearSurface()
            seekPreviewText?.visibility = View.INVISIBLE
        }

        override fun onScheduled(media: Media<*>?) {
            actionListener?.onScheduled()
        }

        override fun onVideoSizeResolved(media: Media<*>?, width: Int, height: Int) {
            // Falls back to the texture view's size if onMeasure has not yet captured a reference
            // size.
            if (viewWidth < 0) {
                viewWidth = textureView.width.toFloat()
                viewHeight = textureView.height.toFloat()
            }
            // Turns a portrait reference into landscape when the video is landscape. For example,
            // a 1080x1920 reference with a 1280x720 video becomes 1920x1080. The swap is never
            // reversed.
            if (width >= height && viewWidth < viewHeight) {
                val temp = viewWidth
                viewWidth = viewHeight
                viewHeight = temp
            }
            // This is the fit factor. For a 1920x1080 reference and a 640x480 video, scale =
            // min(3, 2.25) = 2.25.
            val scale = Math.min((viewWidth / width), (viewHeight / height))
            val m = Matrix().also {
                textureView.getTransform(it)
            }
            // setScale replaces whatever getTransform copied in. It undoes the TextureView's
            // stretch-to-fill, leaving the video at native pixel size in the top-left corner; in
            // the example, 1920x1080 shrinks to 640x480.
            m.setScale(
                width.toFloat() / viewWidth,
                height.toFloat() / viewHeight
            )
            // Centres the native-size video. In the example dx = 640 and dy = 300.
            val dx = (viewWidth - width.toFloat()) / 2f
            val dy = (viewHeight - height.toFloat()) / 2f
            m.postTranslate(dx, dy)
            // Scales about the view centre: 640x480 becomes 1440x1080, centred with 240 px bars
            // left and right.
            m.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f)
            textureView.setTransform(m)
        }

        override fun onPlayerStateChanged(state: PlayerState) {
            updateViews()
        }

        // Shows the data-usage hint only when the pause was caused by the mobile-data course
        // barrier.
        override fun onPausing(media: Media<*>?, cause: Barrier?) {
            if (cause != null && cause.type == "BARRIER_MOBILE_DATA_COURSE") {
                showMobileDataHint()
            }
        }

        // Only picks the message. Showing the error group is left to updateViews when the state
        // change arrives.
        override fun onError(media: Media<*>?, e: PlayerError) {
            when {
                e.throwable is DecodeException || e.throwable is UnsupportedFormatException -> {
                    errorText.setText(R.string.only_purchase_playing)
                }
                e.throwable is NetworkException -> {
                    errorText.setText(R.string.tips_playing_error_network)
                }
                else -> {
                    errorText.setText(R.string.tips_playing_error)
                }
            }
        }

        override fun onComplete(media: Media<*>) {
            actionListener?.onComplete()
        }
    }

    private val progressListener: SizeListener = object : SizeListener() {
        override fun onSizeChanged(position: Int, duration: Int) {
            // These fields feed the gesture code: onDown takes currentPosition as the seek origin,
            // and totalDuration bounds the seek target.
            currentPosition = position
            totalDuration = duration
            progressBar?.setDuration(duration)
            progressBar?.setPosition(position)
            progressText?.text = "${TimeUtils.formatTime(position.toLong())}/${TimeUtils.formatTime(duration.toLong())}"
            actionListener?.onProgress(position, duration)
        }
    }

    private val mediaCacheListener: IntListener = object : IntListener() {
        override fun onValueChanged(percent: Int) {
            progressBar?.setBufferingPercent(percent)
        }
    }

    /**
     * A single Glide target shared by every cover load. Each bitmap goes to whichever of the two
     * cover views the layout contains.
     */
    private val coverTarget: SimpleTarget<Bitmap> = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            coverImage?.setCoverImage(resource)
            coverImageWithSwitching?.setImageBitmap(resource)
        }
    }

    /**
     * Stores the media and index, then applies them at once if a handle exists; otherwise
     * bindPlayerHandle applies them later.
     */
    fun setSourceAt(media: Media<*>, index: Int = 0) {
        this.media = media
        this.mediaIndex = index
        bindPlayerSource()
    }

    /**
     * Returns silently when either the handle or the media is missing.
     */
    private fun bindPlayerSource() {
        val player = this.playerHandle ?: return
        val medium = this.media ?: return
        val config = player.configuration
        // The play mode is reset to PlayMode(0) and written back before each setSource, so every
        // new source starts with that mode.
        config.setPlayMode(PlayMode(0))
        player.configuration = config
        player.setSource(medium, mediaIndex)
    }

    fun setSource(media: Media<*>) {
        setSourceAt(media, 0)
    }

    fun pausePlayback() {
        playerHandle?.pause()
    }

    fun resumePlayback() {
        playerHandle?.resume()
    }

    fun stopPlayback() {
        playerHandle?.stop()
    }

    /**
     * Re-applies the player's current media through the single-argument setSource; mediaIndex is
     * not passed.
     */
    fun resetSource() {
        playerHandle?.let {
            val media1 = it.currentMedia
            it.setSource(media1)
        }
    }

    /**
     * Moves the bar at once and reports the exact position. The drag and bar paths report one less
     * instead.
     */
    fun seekTo(position: Int) {
        progressBar?.setPosition(position)
        playerHandle?.seekTo(position)
        actionListener?.onActionSeek(position)
    }

    /**
     * Requires the layout to contain a progress bar, because the non-null cast throws on null.
     */
    fun setProgressBarEnabled(enabled: Boolean) {
        (progressBar as View).isEnabled = enabled
    }

    /**
     * Only each point's pointTime is passed to the progress bar.
     */
    fun setPlayPoints(points: List<ExamplePlayPoint>) {
        progressBar?.setPlayPointQueue(points.map { it.pointTime })
    }

    /**
     * Stop points are what getCorrectPositionByStopPoint snaps drag targets to.
     */
    fun addStopPoint(position: Int) {
        progressBar?.addStopPoint(position)
    }

    fun clearStopPoints() {
        progressBar?.clearStopPoints()
    }

    /**
     * Barriers are forwarded to the handle, and nothing happens without one. The mobile-data
     * course barrier type is the one watched in onPausing and handleBarrier.
     */
    fun removeBarrier(type: String) {
        playerHandle?.removeBarrier(type)
    }

    fun putBarrier(barrier: Barrier) {
        playerHandle?.putBarrier(barrier)
    }

    val currentMedia: Media<*>?
        get() = playerHandle?.currentMedia

    /**
     * The activity is stored first, because getBrightness reads its window. findViews must run
     * before switchToCommandMode, which touches the lateinit commandPanel. handleBarrier and
     * updateViews then catch up with a handle that may already be bound.
     */
    fun init(activity: BaseActivity, layoutResId: Int) {
        this.activity = activity
        savedBrightness = getBrightness()
        brightness = savedBrightness
        LayoutInflater.from(context).inflate(layoutResId, this)
        findViews()
        bindSurfaceIfReady()
        switchToCommandMode()
        handleBarrier()
        updateViews()
    }

    private fun findViews() {
        errorText = findViewById(R.id.txt_error)

        // Setting the listener here is what routes surface creation into surfaceListener.
        textureView = findViewById<TextureView>(R.id.video_view).apply {
            surfaceTextureListener = surfaceListener
        }

        loadingView = findViewById<View>(R.id.view_loading).apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }

        commandPanel = findViewById(R.id.grp_command_panel)
        errorGroup = findViewById<View>(R.id.grp_error).apply {
            setOnClickListener(clickListener)
        }
        audioGroup = findViewById(R.id.grp_audio)
        audioSwitchingGroup = findViewById(R.id.grp_audio_with_video_switching)
        // Optional buttons get the shared click listener only if the layout contains them.
        switchToAudioButton = findViewById<View>(R.id.btn_switch_to_audio)?.apply {
            setOnClickListener(clickListener)
        }
        switchToVideoButton = findViewById<View>(R.id.btn_switch_to_video)?.apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }
        playPauseButton = findViewById<View>(R.id.btn_play_pause)?.apply {
            setOnClickListener(clickListener)
        }
        fullScreenButton = findViewById<View>(R.id.tgl_full_screen)?.apply {
            setOnClickListener(clickListener)
        }
        // Bar drags go to seekListener, the same preview and seek path the swipe gesture uses.
        progressBar = findViewById<VideoPlayProgressBar>(R.id.play_progress_bar)?.apply {
            setOnSeekListener(seekListener)
        }
        dataUsageView = findViewById<View>(R.id.view_data_usage_controller)?.apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }
        freeFlowButton = findViewById<View>(R.id.btn_free_flow)?.apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }
        coverImage = findViewById(R.id.img_cover)
        coverImageWithSwitching = findViewById(R.id.img_cover_with_switching)
        audioCoverAnim = findViewById(R.id.view_audio_cover_anim)
        mobileDataButton = findViewById<View>(R.id.btn_playing_with_mobile_data)?.apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }
        lockButton = findViewById<View>(R.id.btn_lock)?.apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }
        closeButton = findViewById<View>(R.id.btn_close)?.apply {
            setOnClickListener(this@VideoPlayingView.clickListener)
        }
        titleText = findViewById(R.id.txt_video_title)
        progressText = findViewById(R.id.txt_progress)
        seekPreviewText = findViewById(R.id.txt_seek_preview)

        // Both overlays start hidden. Brightness or volume drags show them, and the hide runnables
        // hide them again.
        volumeSettingView = findViewById<VideoSettingValueView>(R.id.volumeSettingView)?.apply {
            this.visibility = View.INVISIBLE
            setImage(R.drawable.ic_video_view_volume)
        }
        brightnessSettingView = findViewById<VideoSettingValueView>(R.id.brightnessSettingView)?.apply {
            this.visibility = View.INVISIBLE
            setImage(R.drawable.ic_video_view_brightness)
        }
    }

    private fun hasSwitchToAudioButton(): Boolean {
        return this.switchToAudioButton != null
    }

    /**
     * A cover is shown for non-video media, or in audio mode when the layout offers the audio
     * switch.
     */
    private fun shouldShowCover(media: Media<*>?): Boolean {
        return (hasSwitchToAudioButton() && showingAudio) || !isVideo(media)
    }

    /**
     * Only the two known media types can be video; any other type counts as audio.
     */
    private fun isVideo(media: Media<*>?): Boolean {
        return when (media) {
            is ConcreteTrack -> media.isVideo()
            is ExemplaryCourseMedia -> media.isVideo()
            else -> false
        }
    }

    /**
     * Same precondition as setProgressBarEnabled: the progress bar must be present.
     */
    fun showProgressBar() {
        (progressBar as View).visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        (progressBar as View).visibility = View.INVISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Handle delivery starts only once the view is attached.
        PlayerHelper.getInstance().addListener(handleCreatedListener)
    }

    override fun onDetachedFromWindow() {
        // Releases the handle and cancels the runnables this view posts on itself. Posting a
        // runnable after detach would be unsafe.
        this.playerHandle?.release()
        removeCallbacks(enterDeepLockRunnable)
        removeCallbacks(hideCommandPanelRunnable)
        removeCallbacks(hideSeekPreviewRunnable)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Captures the first non-zero measured size as the reference that onVideoSizeResolved fits
        // video into.
        if (width != 0 && height != 0 && viewWidth < 0) {
            viewWidth = width.toFloat()
            viewHeight = height.toFloat()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Commits a horizontal-drag seek when the finger lifts or the gesture is cancelled, before
        // the event reaches the detector. The stop point at the target is removed first, and the
        // listener hears target minus one, floored at 0; a target of 45 reports 44.
        if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            if (adjustingPosition) {
                adjustingPosition = false
                progressBar?.removeStopPoint(this.seekTarget)
                this.playerHandle?.seekTo(this.seekTarget)
                this.actionListener?.onActionSeek(Math.max(this.seekTarget - 1, 0))
            }
        }
        return this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Rebinding here covers the view becoming visible after the surface and handle were
        // already ready.
        bindSurfaceIfReady()
        if (visibility != View.VISIBLE) {
            surfaceHidden = false
        }
    }

    private val seekListener: PlayProgressBar.OnSeekListener = object : PlayProgressBar.OnSeekListener {
        override fun onSeekStart() {
            // Shows the panel and cancels its auto-hide, so the panel stays up while the bar is
            // dragged.
            showCommandPanel()
        }

        override fun onSeek(progress: Int, max: Int) {
            // Restarts the three-second panel timer once the drag ends.
            switchToCommandMode()
            playerHandle?.seekTo(progress)
            actionListener?.onActionSeek(Math.max(progress - 1, 0))
        }

        // Also called from onScroll, so drag seeking and bar seeking share one preview.
        override fun onPreSeek(progress: Int, max: Int) {
            if (seekPreviewText?.visibility != View.VISIBLE) {
                seekPreviewText?.visibility = View.VISIBLE
            }
            brightnessSettingView?.visibility = View.INVISIBLE
            volumeSettingView?.visibility = View.INVISIBLE
            seekPreviewText?.text = TimeUtils.formatTime(progress.toLong()) + "/" + TimeUtils.formatTime(max.toLong())
            // Each call restarts the one-second timer, so the preview disappears one second after
            // the last update.
            seekPreviewText?.removeCallbacks(hideSeekPreviewRunnable)
            seekPreviewText?.postDelayed(hideSeekPreviewRunnable, 1000)
        }
    }

    private val gestureListener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Waiting for confirmation keeps the first tap of a double tap from also switching panel
        // modes.
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            this@VideoPlayingView.handleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (this@VideoPlayingView.playerHandle == null) {
                return true
            }
            // Double taps toggle playback only while unlocked; in LOCK and DEEP_LOCK they are
            // swallowed.
            if (mode == ViewMode.COMMAND || mode == ViewMode.NORMAL) {
                PlayerControls.togglePlayback(playerHandle!!)
                switchToCommandMode()
            }
            return true
        }

        override fun onDown(e: MotionEvent?): Boolean {
            // In LOCK no gesture state is prepared, and returning false leaves the down event to
            // super.onTouchEvent. DEEP_LOCK still records the initial values.
            if (mode == ViewMode.LOCK) {
                return false
            }
            adjustingBrightness = false
            adjustingPosition = false
            adjustingVolume = false
            this@VideoPlayingView.initialBrightness = getBrightness()
            this@VideoPlayingView.initialVolume = getVolume()
            this@VideoPlayingView.initialPosition = currentPosition
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (mode == ViewMode.LOCK) {
                return false
            }
            if (!adjustingBrightness && !adjustingPosition) {
                // The kind of gesture is chosen once, on the first scroll past the slop on either
                // axis.
                if (!adjustingVolume && (Math.abs(e1.x - e2.x) > detectorTouchSlop || Math.abs(e1.y - e2.y) > detectorTouchSlop)) {
                    // Compares this step's distances. If it is horizontal but position setting is
                    // off, nothing is chosen and the next step decides again.
                    if (Math.abs(distanceX) - Math.abs(distanceY) > 0.0f) {
                        if (canSettingPosition) {
                            adjustingPosition = true
                        }
                    } else if (e1.x < halfWidth) {
                        adjustingBrightness = true
                    } else {
                        adjustingVolume = true
                    }
                }
            }
            // A gesture whose setting is disabled is still consumed, so it cannot turn into
            // another kind mid-drag.
            if (adjustingVolume && !canSettingVolume) {
                return true
            }
            if (adjustingPosition && !canSettingPosition) {
                return true
            }
            if (adjustingBrightness && !canSettingBrightness) {
                return true
            }
            if (adjustingBrightness) {
                // Upward drags increase brightness. With verticalStep 5, moving up 60 px from the
                // start adds 12 to the initial value.
                val delta = ((e1.y - e2.y) / this@VideoPlayingView.verticalStep).toInt()
                setBrightness(this@VideoPlayingView.initialBrightness + delta)
            } else if (adjustingPosition) {
                if (totalDuration > 0) {
                    // Starting at 100 and dragging right 320 px with seekStep 32 gives 110. The
                    // target is then clamped to 0..totalDuration and snapped to stop points.
                    val delta = ((e2.x - e1.x) / this@VideoPlayingView.seekStep).toInt()
                    this@VideoPlayingView.seekTarget = Math.min(this@VideoPlayingView.initialPosition + delta, totalDuration)
                    this@VideoPlayingView.seekTarget = Math.max(this@VideoPlayingView.seekTarget, 0)
                    this@VideoPlayingView.seekTarget = progressBar?.getCorrectPositionByStopPoint(this@VideoPlayingView.seekTarget) ?: this@VideoPlayingView.seekTarget
                    this@VideoPlayingView.seekListener.onPreSeek(this@VideoPlayingView.seekTarget, totalDuration)
                }
            } else if (adjustingVolume) {
                val delta = ((e1.y - e2.y) / this@VideoPlayingView.verticalStep).toInt()
                setVolume(this@VideoPlayingView.initialVolume + delta)
            }
            return true
        }
    }

    private fun getBrightness(): Int {
        // Brightness is read as a percent of the window's screenBrightness. A negative override,
        // such as -1, is treated as 50, and no activity yields 0.
        var brightness = (activity?.window?.attributes?.screenBrightness?.times(100))?.toInt() ?: 0
        if (brightness < 0) {
            brightness = 50
        }
        return brightness
    }

    private fun getVolume(): Int {
        // Returns the volume as a percent of maxVolume. With max 15 and current 7 this is 7*100/15
        // = 46.
        return this.audioManager.getStreamVolume(3) * 100 / this.maxVolume
    }

    private fun setBrightness(brightness: Int) {
        this.brightness = Math.max(Math.min(brightness, 100), 0)
        this.activity?.window?.let {
            val dimension = 0.01f * this@VideoPlayingView.brightness
            // The window value is kept within 0.1..0.999. A percent of 5 gives 0.05, which rises
            // to 0.1; 100 gives 1.0, which drops to 0.999.
            val newBrightness = Math.max(Math.min(dimension, 0.999f), 0.1f)
            val attributes = it.attributes
            attributes.screenBrightness = newBrightness
            it.attributes = attributes
            // Shows the brightness overlay, hides the other two, and restarts its two-second hide
            // timer.
            brightnessSettingView?.run {
                handler.removeCallbacks(hideBrightnessRunnable)
                handler.postDelayed(hideBrightnessRunnable, 2000)
                volumeSettingView?.visibility = View.INVISIBLE
                seekPreviewText?.visibility = View.INVISIBLE
                visibility = View.VISIBLE
                setValue(this@VideoPlayingView.brightness)
            }
        }
    }

    private val hideBrightnessRunnable = Runnable {
        this.brightnessSettingView?.visibility = View.INVISIBLE
    }

    private val hideVolumeRunnable = Runnable {
        this.volumeSettingView?.visibility = View.INVISIBLE
    }

    private fun setVolume(volume: Int) {
        // Clamps to 0..100 before touching the overlay or the stream.
        val v = Math.min(Math.max(0, volume), 100)
        handler.removeCallbacks(hideVolumeRunnable)
        handler.postDelayed(hideVolumeRunnable, 2000)
        volumeSettingView?.apply {
            visibility = View.VISIBLE
            setValue(v)
        }
        seekPreviewText?.visibility = View.INVISIBLE
        brightnessSettingView?.visibility = View.INVISIBLE
        // Converts the percent back to stream steps with integer division. With max 15, a value of
        // 46 becomes 46*15/100 = 6.
        audioManager.setStreamVolume(3, v * this.maxVolume / 100, 4)
    }

    // Paints the video surface black so the previous frame does not stay visible.
    private fun clearSurface() {
        // Nothing is drawn until a texture exists.
        if (surfaceTexture == null) {
            return
        }
        // Builds a throwaway EGL context just for one clear, and tears it down before returning.
        val egl = EGLContext.getEGL() as EGL10
        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        egl.eglInitialize(display, null)
        // RGBA 8888 config renderable with OpenGL ES 2
        val configAttributes = intArrayOf(12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12344, 0, 12344)
        val configs = arrayOfNulls<EGLConfig>(1)
        // Asks for a single matching config and uses it.
        egl.eglChooseConfig(display, configAttributes, configs, 1, IntArray(1))
        val config = configs[0]
        val eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, intArrayOf(12440, 2, 12344))
        // The window surface targets the same SurfaceTexture the player draws into.
        val eglSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, intArrayOf(12344))
        egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Swapping the buffers pushes the black frame to the TextureView.
        egl.eglSwapBuffers(display, eglSurface)
        // The surface is destroyed and unbound before the context is destroyed, then the display
        // is terminated, so nothing stays attached to the texture when playback renders again.
        egl.eglDestroySurface(display, eglSurface)
        val noSurface = EGL10.EGL_NO_SURFACE
        egl.eglMakeCurrent(display, noSurface, noSurface, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroyContext(display, eglContext)
        egl.eglTerminate(display)
    }

    private fun handleTap() {
        // Taps toggle COMMAND and NORMAL, and toggle LOCK and DEEP_LOCK. No tap leaves the lock
        // pair; only the lock button does.
        when (mode) {
            ViewMode.COMMAND -> {
                switchToNormalMode()
            }
            ViewMode.NORMAL -> {
                switchToCommandMode()
            }
            ViewMode.LOCK -> {
                enterDeepLockMode()
            }
            ViewMode.DEEP_LOCK -> {
                lockControls()
            }
            null -> {}
        }
    }

    private fun showCommandPanel() {
        switchToCommandMode()
        // Unlike a plain switch, this cancels the three-second auto-hide, so the panel stays until
        // the next mode change.
        removeCallbacks(this.hideCommandPanelRunnable)
    }

    private fun updateViews() {
        val handle = playerHandle ?: return
        // Player callbacks can arrive before init has inflated the layout.
        if (!this::loadingView.isInitialized) {
            return
        }
        val snapshot: Snapshot = handle.snapshot ?: return
        when {
            // Audio mode takes precedence over the snapshot.
            showingAudio -> {
                switchToAudioButton?.visibility = View.INVISIBLE
                audioSwitchingGroup?.visibility = View.VISIBLE
                audioGroup.visibility = View.INVISIBLE
            }
            // Groups change only for active media. When the player is idle, stopped, released or
            // has no media, the groups keep their last visibility.
            snapshot.media != null && !snapshot.playerState.isIdle() && !snapshot.playerState.isStopped() && !snapshot.playerState.isReleased() -> {
                when {
                    isVideo(snapshot.media) -> {
                        switchToAudioButton?.visibility = View.VISIBLE
                        audioSwitchingGroup?.visibility = View.INVISIBLE
                        audioGroup.visibility = View.INVISIBLE
                    }
                    else -> {
                        switchToAudioButton?.visibility = View.INVISIBLE
                        audioSwitchingGroup?.visibility = View.INVISIBLE
                        audioGroup.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Title and cover follow the snapshot's media only outside the scheduling state.
        if (!snapshot.playerState.isScheduling()) {
            updateTitle(snapshot.media)
            updateCoverImage(snapshot.media)
        }
        if (snapshot.playerState.isIdle()) {
            coverImage?.stopRotation()
        }
        // The play button's selected state, the audio animation and the cover rotation all follow
        // PlayerControls.isActive.
        val playing = PlayerControls.isActive(handle)
        this.playPauseButton?.isSelected = playing
        if (playing) {
            audioCoverAnim?.resumeAnimation()
            coverImage?.startRotation()
        } else {
            audioCoverAnim?.pauseAnimation()
            coverImage?.resetRotation()
        }
        loadingView.visibility = if (snapshot.playerState.isLoading()) View.VISIBLE else View.INVISIBLE
        // The data-usage hint is hidden once playback actually runs, but is never shown from here.
        if (snapshot.playerState.isPlaying()) {
            this.dataUsageView?.visibility = View.INVISIBLE
        }
        errorGroup.visibility = if (!snapshot.playerState.isError()) View.INVISIBLE else View.VISIBLE
    }

    private fun updateCoverImage(media: Media<*>?) {
        // Does nothing when the layout has neither cover view, or when there is no media.
        if (coverImage == null && coverImageWithSwitching == null || media == null) {
            return
        }
        var coverUrl: String? = null
        when (media) {
            is ConcreteTrack -> {
                coverUrl = media.coverUrl
            }
            is ExemplaryCourseMedia -> {
                coverUrl = media.coverUrl
            }
        }
        // Loads the cover at half size, and only when a URL exists and a cover should be visible.
        if (!TextUtils.isEmpty(coverUrl) && shouldShowCover(media)) {
            GlideRequestFactory
                .withContext(context)
                .asBitmap()
                .load(ImageUrlProcessor.getInstance().resizeImageUrl(coverUrl!!, 0.5f))
                .into(coverTarget)
        }
    }

    /**
     * A media of any other type leaves title null, which clears the text.
     */
    private fun updateTitle(media: Media<*>?) {
        if (titleText == null || media == null) {
            return
        }
        var title: String? = null
        when (media) {
            is ConcreteTrack -> {
                title = media.displayTitle
            }
            is ExemplaryCourseMedia -> {
                title = media.title
            }
        }
        titleText!!.text = title
    }

    /**
     * Posted by switchToCommandMode to hide the panel after three seconds.
     */
    private val hideCommandPanelRunnable = Runnable {
        this@VideoPlayingView.switchToNormalMode()
    }

    /**
     * Posted by lockControls to hide the lock button after three seconds.
     */
    private val enterDeepLockRunnable = Runnable {
        this@VideoPlayingView.enterDeepLockMode()
    }

    private val hideSeekPreviewRunnable = Runnable {
        this@VideoPlayingView.seekPreviewText?.visibility = View.INVISIBLE
    }

    private fun handleBarrier() {
        // Catches a mobile-data pause that happened before this view bound the handle or inflated,
        // since onPausing would have fired earlier.
        val handle = playerHandle ?: return
        val snapshot: Snapshot = handle.snapshot ?: return
        if (snapshot.playerState.isPaused() || snapshot.playerState.isPausing()) {
            Logger2.log(TAG, "barrier:" + snapshot.barrier)
            val barrier = snapshot.barrier
            if (barrier != null && barrier.type == "BARRIER_MOBILE_DATA_COURSE") {
                showMobileDataHint()
            }
        }
    }

    private fun switchToCommandMode() {
        // Panel and lock button become visible, and the panel hides itself into NORMAL after three
        // seconds unless another mode switch cancels it first.
        mode = ViewMode.COMMAND
        lockButton?.isSelected = false
        removeCallbacks(enterDeepLockRunnable)
        removeCallbacks(hideCommandPanelRunnable)
        commandPanel.visibility = View.VISIBLE
        lockButton?.visibility = View.VISIBLE
        postDelayed(hideCommandPanelRunnable, 3000)
    }

    private fun switchToNormalMode() {
        // Hides the panel and lock button and cancels both timers, leaving no pending transition.
        mode = ViewMode.NORMAL
        removeCallbacks(enterDeepLockRunnable)
        removeCallbacks(hideCommandPanelRunnable)
        commandPanel.visibility = View.INVISIBLE
        lockButton?.visibility = View.INVISIBLE
    }

    private fun enterDeepLockMode() {
        // Everything is hidden. A tap brings back LOCK, not the panel.
        mode = ViewMode.DEEP_LOCK
        removeCallbacks(enterDeepLockRunnable)
        removeCallbacks(hideCommandPanelRunnable)
        commandPanel.visibility = View.INVISIBLE
        lockButton?.visibility = View.INVISIBLE
    }

    private fun lockControls() {
        // Only the selected lock button stays visible, and it falls into DEEP_LOCK after three
        // seconds.
        mode = ViewMode.LOCK
        lockButton?.isSelected = true
        removeCallbacks(enterDeepLockRunnable)
        removeCallbacks(hideCommandPanelRunnable)
        commandPanel.visibility = View.INVISIBLE
        lockButton?.visibility = View.VISIBLE
        postDelayed(enterDeepLockRunnable, 3000)
    }

    private fun showMobileDataHint() {
        dataUsageView?.visibility = View.VISIBLE
        freeFlowButton?.let {
            // The free-flow button is shown only when the activity reports free flow enabled;
            // otherwise it is GONE.
            it.visibility = if (!(activity as MainActivity).isUnicomFreeFlowEnabled()) View.GONE else View.VISIBLE
        }
    }

    private val clickListener = View.OnClickListener { view ->
        onControlClick(view)
    }

    private fun onControlClick(view: View) {
        // Dispatches on view identity. A click on the view itself matches no branch and does
        // nothing.
        if (view == lockButton) {
            // The lock button only toggles between LOCK and COMMAND; in NORMAL and DEEP_LOCK it is
            // hidden.
            if (mode == ViewMode.LOCK) {
                actionListener?.onActionUnlock()
                switchToCommandMode()
            } else if (mode == ViewMode.COMMAND) {
                actionListener?.onActionLock()
                lockControls()
            }
        } else if (view == closeButton) {
            actionListener?.onActionClose()
        } else if (view == fullScreenButton) {
            actionListener?.onActionFullScreen()
        } else if (view == playPauseButton) {
            togglePlayPause()
        } else if (view == mobileDataButton) {
            playingMonitor.grantMobileData()
        } else if (view == errorGroup) {
            // Clicking the error area shows the panel and asks the handle to retry.
            switchToCommandMode()
            playerHandle?.retry()
        } else if (view == freeFlowButton) {
            Navigator.navigateToFreeFlow(activity as KidActivity?)
        } else if (view == loadingView || view == dataUsageView) {
            switchToCommandMode()
        } else if (view == switchToAudioButton) {
            // The listener is notified before the flag changes and the widgets are redrawn.
            actionListener?.onActionSwitchToAudio()
            showingAudio = true
            updateViews()
        } else if (view == switchToVideoButton) {
            actionListener?.onActionSwitchToVideo()
            showingAudio = false
            updateViews()
        }
    }

    private fun togglePlayPause() {
        // The panel is shown even when no handle exists or the state matches none of the cases
        // below, such as loading.
        switchToCommandMode()
        val handle = playerHandle ?: return
        val state = handle.playerState
        when {
            state.isPlaying() -> {
                actionListener?.onActionPause()
                handle.pause()
            }
            state.isError() -> {
                handle.retry()
            }
            state.isCompleted() -> {
                actionListener?.onActionPlay()
                // After completion, playback restarts through schedule with SchedulingType.HEAD
                // rather than resume.
                handle.schedule(SchedulingType.HEAD)
            }
            state.isPausing() || state.isPaused() -> {
                actionListener?.onActionPlay()
                handle.resume()
            }
        }
    }

    /**
     * Must stay below the gestureListener and clickListener declarations, because Kotlin runs
     * property initialisers and init blocks in declaration order.
     */
    init {
        keepScreenOn = true
        // Setting a click listener makes the view clickable, so super.onTouchEvent claims the
        // whole touch stream and the detector sees every move and up event.
        this.setOnClickListener(this.clickListener)
        this.gestureDetector = GestureDetector(context, gestureListener)
    }

    /**
     * Callbacks for the host. Player events are forwarded here, and user actions are reported
     * before or alongside the player call they trigger.
     */
    interface ActionListener {
        fun onScheduled()

        fun onProgress(position: Int, duration: Int)

        fun onComplete()

        fun onActionPlay()

        fun onActionPause()

        fun onActionSeek(position: Int)

        fun onActionLock()

        fun onActionUnlock()

        fun onActionClose()

        fun onActionFullScreen()

        fun onActionSwitchToAudio()

        fun onActionSwitchToVideo()
    }

    /**
     * Supplies empty versions of the four event callbacks; subclasses still implement the other
     * eight.
     */
    abstract class ActionListenerAdapter : ActionListener {
        override fun onScheduled() {}

        override fun onProgress(position: Int, duration: Int) {}

        override fun onComplete() {}

        override fun onActionFullScreen() {}
    }

    /**
     * NORMAL hides the panel, COMMAND shows it, LOCK shows only the lock button and blocks
     * gestures, and DEEP_LOCK hides everything until a tap.
     */
    private enum class ViewMode {
        NORMAL, COMMAND, LOCK, DEEP_LOCK
    }
}
