/*
 * A header view for voice search results that shows the album title, track title and rotating
 * cover of the shared player's media, along with a play/pause button and a delayed buffering
 * indicator. The player handle arrives through a PlayerHelper callback the first time the view is
 * attached. Until then, bindItem only displays the item and marks it as buffering. Once the handle
 * exists, bindItem sends a ConcreteTrack built from the item to the player, and re-attaching or
 * becoming visible re-reads the player's current media. Player callbacks are posted back onto the
 * view, where they refresh the play controls and the track info.
 */
package com.ximalaya.ting.kid.widget.voice

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.DecodeFormat
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.ClickListenerDelegate
import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerState
import com.ximalaya.ting.kid.util.CustomViewTarget
import com.ximalaya.ting.kid.widget.RotateImageView
import com.ximalaya.ting.kid.widget.play.RotateCircleImgView
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia
import com.miroria.pad.tingkid.R
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluPayload

class VoiceSearchResultHeader constructor(
    context: Context
) : ConstraintLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_voice_search_result_header, this, true)
        findViewById<ImageView>(R.id.btnPlayState)?.let {
            it.setOnClickListener {
                // The reported label is what this tap is about to do: an active player gets
                // "pause" and any other state gets "play".
                val action = if (PlayerControls.isActive(playerHandle)) "pause" else "play"
                TraceReporter.report(
                    TraceEventId.VOICE_SEARCH_RESULT_PLAYER_STATE,
                    null,
                    Pair.create("title", action)
                )
                PlayerControls.togglePlayback(playerHandle)
            }
        }
        // The album title, track title and TV image all forward to the same optional listener,
        // wrapped in ClickListenerDelegate.
        findViewById<TextView>(R.id.tvAlbumTitle)?.setOnClickListener(ClickListenerDelegate { v ->
            onClickImageListener?.invoke(v)
        })
        findViewById<TextView>(R.id.tvTrackTitle)?.setOnClickListener(ClickListenerDelegate { v ->
            onClickImageListener?.invoke(v)
        })
        findViewById<ImageView>(R.id.ivPlayerTV)?.setOnClickListener(ClickListenerDelegate { v ->
            onClickImageListener?.invoke(v)
        })
    }

    private lateinit var playerHandle: PlayerHandle
    private var playerItem: KidNluPayload.PlayerItemInfo? = null
    /**
     * This is remembered together with playerItem so that a bind made before the handle exists can
     * be replayed, and it becomes the track's episodeNo.
     */
    private var trackIndex = 1
    /**
     * The show and hide runnables are kept as fields so that setBuffering can cancel a pending one
     * by identity with removeCallbacks.
     */
    private val showBufferingRunnable = Runnable {
        findViewById<RotateImageView>(R.id.ivPlayBuffering)?.visibility = View.VISIBLE
    }
    private val hideBufferingRunnable = Runnable {
        findViewById<RotateImageView>(R.id.ivPlayBuffering)?.visibility = View.INVISIBLE
    }
    private var onClickImageListener: ((View) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On a later attach the handle already exists, so only the display is refreshed and no new
        // PlayerHelper listener is added.
        if (this::playerHandle.isInitialized) {
            refreshFromCurrentMedia()
            return
        }

        // Once the handle is delivered, the view registers for state changes, syncs the controls
        // and replays the last bindItem call, so an item bound early is actually sent to the
        // player.
        PlayerHelper.getInstance().addListener {
            playerHandle = it
            it.addPlayerStateListener(playerStateListener)
            updatePlayState()
            bindItem(playerItem, trackIndex)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The rotation and animation are stopped while detached and are restarted by
        // updatePlayState on the next refresh.
        findViewById<RotateCircleImgView>(R.id.rotateImageView)?.stopRotation()
        findViewById<LottieAnimationView>(R.id.animationView)?.pauseAnimation()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // This refreshes when the view becomes visible again, but only after the handle has
        // arrived.
        if (isVisible) {
            if (this::playerHandle.isInitialized) {
                refreshFromCurrentMedia()
            }
        }
    }

    fun setOnClickImageListener(listener: ((View) -> Unit)?) {
        onClickImageListener = listener
    }

    fun bindItem(item: KidNluPayload.PlayerItemInfo?, trackIndex: Int) {
        playerItem = item
        this.trackIndex = trackIndex
        // Without a handle, the item is only shown and stays in playerItem and trackIndex until
        // the replay in onAttachedToWindow.
        if (!this::playerHandle.isInitialized) {
            showTrackInfo(item?.album, playerItem?.title, playerItem?.picLarge)
            setBuffering(true)
            return
        }

        // A null item with a ready handle changes nothing, so the previous display and source
        // remain.
        item?.let {
            showTrackInfo(it.album, playerItem?.title, playerItem?.picLarge)
            setBuffering(true)
            playerHandle.setSource(
                ConcreteTrack().apply {
                    // Absent ids and counts fall back to 0 instead of leaving the track fields
                    // unset.
                    albumId = it.albumId?.toLong() ?: 0
                    albumName = it.album
                    coverUrl = it.picLarge
                    setTrackId(it.id?.toLong() ?: 0)
                    name = it.title
                    total = it.albumIncludeTracksCount?.toInt() ?: 0
                    albumUid = it.albumUid?.toLong() ?: 0
                    episodeNo = trackIndex
                },
                (it.breakSecond?.toInt() ?: 0)
            )
        }
    }

    fun refreshFromCurrentMedia() {
        if (this::playerHandle.isInitialized) {
            // The listener is re-registered on every refresh, which restores it after an earlier
            // attach.
            playerHandle.addPlayerStateListener(playerStateListener)
            val currentMedia = playerHandle.currentMedia
            // Only ConcreteTrack and PictureBookMedia supply titles and covers. Any other media,
            // including null, shows empty titles and loads an empty cover URL.
            val isAlbumEpisode = currentMedia is ConcreteTrack
            val albumTitle = when {
                isAlbumEpisode -> (currentMedia as ConcreteTrack).albumName
                currentMedia is PictureBookMedia -> currentMedia.bookTitle
                else -> ""
            }
            val trackTitle = when {
                isAlbumEpisode -> (currentMedia as ConcreteTrack).name
                currentMedia is PictureBookMedia -> currentMedia.bookName
                else -> ""
            }
            val coverImageUrl = when {
                isAlbumEpisode -> (currentMedia as ConcreteTrack).coverUrl
                currentMedia is PictureBookMedia -> currentMedia.coverImageUrl
                else -> ""
            }
            showTrackInfo(albumTitle, trackTitle, coverImageUrl)
            updatePlayState()
        }
    }

    fun hideListTitle() {
        findViewById<TextView>(R.id.tvListTitle)?.visibility = View.GONE
    }

    private val playerStateListener = object : PlayerListener() {
        override fun onPlayerStateChanged(playerState: PlayerState) {
            // "context" here is the constructor parameter
            if (context == null) return
            // Player callbacks only post work, so the view changes run through the view's message
            // queue.
            post { updatePlayState() }
        }

        override fun onScheduled(media: Media<*>?) {
            super.onScheduled(media)
            // Only ConcreteTrack updates the text and cover when scheduled. Other media wait for
            // the next refresh.
            if (media is ConcreteTrack) {
                post { showTrackInfo(media.albumName, media.name, media.coverUrl) }
            }
        }
    }

    /**
     * This reads the handle directly and therefore relies on it being initialized, which every
     * caller shown here ensures first.
     */
    private fun updatePlayState() {
        val isPlaying = PlayerControls.isActive(playerHandle)
        if (isPlaying) {
            findViewById<RotateCircleImgView>(R.id.rotateImageView)?.startRotation()
        } else {
            findViewById<RotateCircleImgView>(R.id.rotateImageView)?.stopRotation()
        }
        if (isPlaying) {
            findViewById<LottieAnimationView>(R.id.animationView)?.resumeAnimation()
        } else {
            findViewById<LottieAnimationView>(R.id.animationView)?.pauseAnimation()
        }
        // The button is marked selected while the player is inactive, so its drawable can reflect
        // the two states.
        findViewById<ImageView>(R.id.btnPlayState)?.isSelected =
            PlayerControls.isInactive(playerHandle)
        // The buffering indicator follows hasPlayableState, so each state change re-decides
        // whether the spinner shows.
        setBuffering(PlayerControls.hasPlayableState(playerHandle))
    }

    // The buffering indicator appears after a short delay and is hidden at once.
    private fun setBuffering(isBuffering: Boolean) {
        // Both runnables are cancelled before posting, so only the latest request wins. For
        // example, setBuffering(true) followed by setBuffering(false) within 300 ms hides the
        // spinner without ever showing it.
        removeCallbacks(hideBufferingRunnable)
        removeCallbacks(showBufferingRunnable)
        postDelayed(
            if (isBuffering) showBufferingRunnable else hideBufferingRunnable,
            if (isBuffering) 300 else 0
        )
    }

    private fun showTrackInfo(albumName: String?, trackName: String?, coverImageUrl: String?) {
        findViewById<TextView>(R.id.tvAlbumTitle)?.text = albumName
        findViewById<TextView>(R.id.tvTrackTitle)?.text = trackName

        // The cover is decoded as RGB_565, which takes 2 bytes per pixel instead of 4 and drops
        // alpha. The bitmap is then handed to the rotating view through setCoverImage.
        GlideRequestFactory.withContext(ContextUtils.resolveContext(context))
            .asBitmap()
            .load(coverImageUrl)
            .apply {
                decodeFormat(DecodeFormat.PREFER_RGB_565)
            }.into(CustomViewTarget(findViewById<RotateCircleImgView>(R.id.rotateImageView)) { bitmap, _ ->
                findViewById<RotateCircleImgView>(R.id.rotateImageView).setCoverImage(bitmap)
            })
    }
}
