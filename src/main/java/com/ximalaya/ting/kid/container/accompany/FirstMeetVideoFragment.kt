/*
 * Shows a full-screen intro video with ExoPlayer, either as a child overlay of the companion page
 * or as a page of its own. The arg_is_alone argument picks which: popBack2 for the page, or the
 * close listener for the overlay. Playback is built on resume when no position is saved, paused on
 * pause with its position saved, and released when the view is destroyed. Every way of closing,
 * including skip, back, back press and the video ending, goes through dismissVideo. dismissVideo
 * sets the shared Flag to true so the host page can restart its audio.
 */
package com.ximalaya.ting.kid.container.accompany

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.ximalaya.ting.android.xmtrace.util.TraceLogger
import com.ximalaya.ting.kid.common.StoreViewModelHolder
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.trace.BoboTracker
import com.miroria.pad.tingkid.R

class FirstMeetVideoFragment : SlideTitleFragment() {

    private var isFirstMeet = false
    private var isAlone = false
    private var closeListener: OnCloseClickListener? = null
    /**
     * Position saved at the last pause; 0 makes the next resume build a fresh player.
     */
    private var savedPosition: Long = 0
    private var player: SimpleExoPlayer? = null
    private var skipLayout: View? = null
    private var backView: ImageView? = null
    private var textureView: TextureView? = null

    override fun getLeftIconRes(): Int = -1

    override fun isSwipeEnabled(): Boolean = false

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_first_meet_video
    }

    override fun isChildFragment() = false

    override fun isDividerVisible(): Boolean = false

    override fun hasEnterAnimation(): Boolean = false

    override fun isTitleBarEnabled(): Boolean = false

    override fun shouldShowLoading(): Boolean = false

    fun setOnCloseClickListener(listener: OnCloseClickListener) {
        closeListener = listener
    }

    /**
     * Back presses are always consumed here and close the video instead.
     */
    override fun onBackPressed(): Boolean {
        dismissVideo()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave both modes false, so the back button is shown and the close
        // listener is used.
        isFirstMeet = arguments?.getBoolean("arg_is_first") ?: false
        isAlone = arguments?.getBoolean("arg_is_alone") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only releases; the field still points at the released player.
        player?.release()
    }

    override fun onPauseView() {
        super.onPauseView()
        // Saved before pausing, and 0 when no player exists yet.
        savedPosition = player?.currentPosition ?: 0
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        BoboTracker.trackBoboNewPage()
    }

    override fun onResumeView() {
        super.onResumeView()

        // On the first resume savedPosition is 0, so playback is created here. A pause at position
        // 0 also leads to a fresh player instead of a seek.
        if (savedPosition > 0) {
            player?.seekTo(savedPosition)
            player?.playWhenReady = true
        } else {
            player?.release()
            startPlayback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        skipLayout = view.findViewById(R.id.skipLayout)
        backView = view.findViewById(R.id.backIv)
        textureView = view.findViewById(R.id.textureView)

        adjustContentLayout(view.findViewById(R.id.contentView))

        bindClickListeners()
    }

    private fun dismissVideo() {
        // Set before closing so the host's observer clears its dialog state and restarts page
        // audio.
        StoreViewModelHolder.getFlag().value = true
        if (isAlone) {
            popBack2()
        } else {
            closeListener?.onCloseClick()
        }

        AccompanyUtils.setPending(false)
    }

    private fun adjustContentLayout(view: View?) {
        val layoutParams = view?.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.dimensionRatio = if (isLandscape()) "0.8125" else "0"
        }
        view?.layoutParams = layoutParams
    }

    private fun bindClickListeners() {
        skipLayout?.setOnClickListener {
            dismissVideo()
            // Only the skip button records the end event; back, back press and the video ending do
            // not.
            BoboTracker.trackBoboNewPageEnd()
        }
        backView?.setOnClickListener {
            dismissVideo()
        }

        // First meet offers skip without back; otherwise back without skip.
        if (isFirstMeet) {
            skipLayout?.visibility = View.VISIBLE
            backView?.visibility = View.GONE
        } else {
            skipLayout?.visibility = View.GONE
            backView?.visibility = View.VISIBLE
        }
    }


    @SuppressLint("SetTextI18n")
    private fun startPlayback() {
        // "kid" is passed as the user agent for the HTTP data source.
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), "kid")
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(AccompanyUtils.getVideoUrl()))

        // Kept in the field so pause, resume and view destruction can act on it; it starts playing
        // as soon as it is ready.
        player = SimpleExoPlayer.Builder(requireContext()).build().apply {
            setVideoTextureView(textureView)
            prepare(mediaSource)
            playWhenReady = true
            addListener(object : Player.EventListener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    TraceLogger.log(
                        this@FirstMeetVideoFragment.logTag,
                        "onPlayerError  err:${error.message}"
                    )
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    TraceLogger.log(
                        this@FirstMeetVideoFragment.logTag,
                        "onPlaybackStateChanged $playbackState"
                    )
                    when (playbackState) {
                        Player.STATE_READY -> {
                            // Reapplies the same button choice as bindClickListeners once the
                            // video is ready.
                            skipLayout?.visibility = if (isFirstMeet) View.VISIBLE else View.GONE
                            backView?.visibility = if (isFirstMeet) View.GONE else View.VISIBLE
                        }
                        Player.STATE_ENDED -> {
                            // Reaching the end closes the video the same way skip does.
                            dismissVideo()
                        }
                    }
                }
            })
        }
    }
}
