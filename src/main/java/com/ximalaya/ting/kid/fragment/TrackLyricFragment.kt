/*
 * Shows a track's read text as scrolling lyrics, with a play/pause button and read and recite
 * entry points. onCreate reads the album id, track id and cover path from the arguments.
 * onViewCreated sets the background, binds clicks and styles the lyric view, then onRetry queries
 * the read record. On success it stores the FollowTrack and, in a posted task, parses the text
 * into the view and chooses which icons to show. The parent pushes play state in through
 * onPlayerStateChanged, and play/pause clicks go back to the parent through
 * OnTrackPlayerStateSyncListener.
 */
package com.ximalaya.ting.kid.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.lyric.LrcParser
import com.ximalaya.ting.kid.widget.lyric.LrcView
import com.ximalaya.ting.kid.widget.lyric.SingleRowParser
import com.miroria.pad.tingkid.R

class TrackLyricFragment : SlideTitleFragment() {

    override fun isSwipeEnabled() = false

    /**
     * Each field stays -1 (or null for the cover) when the argument is absent, and that value is
     * sent to the read-record query unchanged.
     */
    private var albumId: Long = -1
    private var trackId: Long = -1
    private var coverPath: String? = null

    override fun getCurPage2(): Event.Page {
        // The analytics page id is the track id, so it is -1 when no track id was passed.
        return Event.Page().setPage("lyric")
            .setPageId(trackId)
    }

    override fun getContentLayoutId() = R.layout.fragment_track_lyric

    override fun getLeftIconRes() = -1

    override fun shouldShowLoading() = false

    override fun isChildFragment() = true

    override fun hasEnterAnimation(): Boolean {
        return false
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    /**
     * Assigned only in the read-record success callback; loadLyricData, updateReadIcons and
     * startRecord read it and need that callback to have run first.
     */
    private lateinit var followTrack: FollowTrack

    /***
     * 根据阅读类型显示阅读和背诵图标
     */
    private fun updateReadIcons() {
        // readType 1 shows only the read icon and 2 shows only the recite icon; any other value,
        // such as 0 or 3, shows both.
        when (followTrack.readType) {
            1 -> {
                // 只有阅读
                requireView().findViewById<ImageView>(R.id.ivRead).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivRecite).visibility = View.GONE
            }
            2 -> {
                // 只有背诵
                requireView().findViewById<ImageView>(R.id.ivRead).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivRecite).visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.ivRead).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivRecite).visibility = View.VISIBLE
            }
        }
    }

    private fun bindClickListeners() {
        // All three buttons share one listener, each wrapped in GuardedClickListener, and
        // onViewClick tells them apart by view id.
        requireView().findViewById<ImageView>(R.id.btnPlayPause).setOnClickListener(GuardedClickListener(clickListener))
        requireView().findViewById<ImageView>(R.id.ivRead).setOnClickListener(GuardedClickListener(clickListener))
        requireView().findViewById<ImageView>(R.id.ivRecite).setOnClickListener(GuardedClickListener(clickListener))
    }

    private fun loadLyricData() {

        // The whole readText is parsed with SingleRowParser; readTitle and author are passed to
        // the view separately as its header.
        val lyricList = LrcParser().parse(followTrack.readText, SingleRowParser())

        requireView().findViewById<LrcView>(R.id.lrcView).setLrcData(lyricList, followTrack.readTitle, followTrack.author)
        requireView().findViewById<LrcView>(R.id.lrcView).resetStyleFlags()
    }

    private fun setupLrcStyle() {
        // The settings object is changed in place and refreshPaints runs only after every field is
        // set. Text sizes are converted from sp (18 normal, 14 highlight, 22 while seeking) and
        // paddings and spacing from dp.
        val lrcSetting = requireView().findViewById<LrcView>(R.id.lrcView).lrcSetting

        lrcSetting.dimColor = ContextCompat.getColor(activity, R.color.gray_white)
        lrcSetting.highlightColor = ContextCompat.getColor(activity, R.color.text_highlight)
        lrcSetting.seekingColor = ContextCompat.getColor(activity, R.color.gray_white)
        lrcSetting.backgroundColor = ContextCompat.getColor(activity, R.color.bg_progress)
        lrcSetting.textColor = ContextCompat.getColor(activity, R.color.bg_progress)
        lrcSetting.indicatorColor = ContextCompat.getColor(activity, R.color.bg_progress)
        lrcSetting.paddingTop = ScreenUtils.dpToPx(activity, 36f)
        lrcSetting.paddingBottom = ScreenUtils.dpToPx(activity, 12f)
        lrcSetting.textSize = ScreenUtils.spToPx(activity, 18f)
        lrcSetting.hintTextSize = ScreenUtils.spToPx(activity, 18f)
        lrcSetting.highlightTextSize = ScreenUtils.spToPx(activity, 14f)
        lrcSetting.seekingTextSize = ScreenUtils.spToPx(activity, 22f)
        lrcSetting.lineSpacing = ScreenUtils.dpToPx(context, 22f)
        lrcSetting.setActiveTextSize(ScreenUtils.spToPx(activity, 18f))

        requireView().findViewById<LrcView>(R.id.lrcView).refreshPaints()
    }

    /**
     * Built when the fragment is constructed, so it exists before bindClickListeners attaches it
     * in onViewCreated.
     */
    private val clickListener = View.OnClickListener { view: View? ->
        onViewClick(view)
    }

    private fun onViewClick(view: View?) {

        when (view?.id) {
            R.id.btnPlayPause -> {
                // 埋点播放按钮事件
                val item = if (requireView().findViewById<ImageView>(R.id.btnPlayPause).isSelected) {
                    "play"
                } else {
                    "pause"
                }

                sendClickEvent(
                    Event.Item()
                        .setModule("play-bar")
                        .setItem(item)
                )
                // 音频播放暂停监听器
                if (parentFragment is OnTrackPlayerStateSyncListener) {
                    (parentFragment as OnTrackPlayerStateSyncListener).onClickPlayPauseButton()
                }
            }
            R.id.ivRead, R.id.ivRecite -> {
                // One name, "read" or "recite", is used for both the module and the item of the
                // event.
                val isRead = view?.id == R.id.ivRead
                val module = if (isRead) {
                    "read"
                } else {
                    "recite"
                }
                // 埋点阅读和背诵点击事件
                sendClickEvent(
                    Event.Item()
                        .setModule(module)
                        .setItem(module)

                )

                // Without login the user is sent to the login page and no record screen opens.
                if (accountService.hasLogin()) {
                    startRecord(isRead)
                } else {
                    Navigator.openLogin()
                }
            }
        }
    }

    private fun updatePlayPauseState(playing: Boolean) {
        // The selected state mirrors playback, and the click logging above reads it back.
        if (playing) {
            // 播放状态
            requireView().findViewById<ImageView>(R.id.btnPlayPause).isSelected = true
        } else {
            requireView().findViewById<ImageView>(R.id.btnPlayPause).isSelected = false
        }
    }

    /**
     *
     * @param isRead Boolean 是否是阅读，否则是背诵
     */
    private fun startRecord(isRead: Boolean) {
        // 1：阅读，2：背诵
        val readType = if (isRead) {
            1
        } else {
            2
        }

        val recordId = followTrack.recordId
        // followTrack.coverPath here is the argument value copied in the success callback, not the
        // one from the server.
        Navigator.openFollowTrackWithAlbum(this, albumId, recordId, followTrack.coverPath, false, readType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing Bundle or a missing key both give -1.
        albumId = arguments?.getLong("arg.album_id", -1) ?: -1L
        trackId = arguments?.getLong("arg.track_id", -1) ?: -1L
        coverPath = arguments?.getString("arg.cover_path")
    }

    override fun onDestroyView() {
        // Pending lyric animations are cancelled while the view still exists, before super tears
        // it down.
        requireView().findViewById<LrcView>(R.id.lrcView).cancelPendingAnimations()
        super.onDestroyView()
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    fun onPlayerStateChanged(playing: Boolean) {
        // The view update is deferred through postTask instead of touching the button inside the
        // caller's callback.
        postTask { updatePlayPauseState(playing) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val back = ContextCompat.getColor(activity, R.color.track_lyric_background)
        setDecorBackgroundColor(back)

        // Glide loads a local drawable into the foot view's background; when the image is cleared
        // or fails to load, the background becomes transparent.
        Glide.with(this).load(resources.getDrawable(R.drawable.bg_read_foot)).into(object : CustomViewTarget<View, Drawable>(requireView().findViewById<View>(R.id.imgReadFoot)) {
            override fun onResourceCleared(placeholder: Drawable?) {
                getView().background = ColorDrawable(Color.TRANSPARENT)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                requireView().findViewById<View>(R.id.imgReadFoot).background = ColorDrawable(Color.TRANSPARENT)
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                requireView().findViewById<View>(R.id.imgReadFoot).background = resource
            }
        })

        // Listeners and style are set before the data request, so the view is ready when the
        // content arrives.
        bindClickListeners()
        setupLrcStyle()

        onRetry()
    }

    override fun onRetry() {
        // The error state is shown while the query runs; success switches to content and failure
        // to the network-error view.
        showErrorState()
        contentService.queryReadRecord(albumId, trackId, true, object : TingService.CallbackAdapter<FollowTrack>() {
            override fun handleSuccess(followTrack: FollowTrack) {
                this@TrackLyricFragment.followTrack = followTrack
                // The server record's cover path is replaced with the one from the arguments, even
                // if that is null.
                this@TrackLyricFragment.followTrack.coverPath = coverPath
                // Storing happens in the callback, but every view change runs in the posted task.
                postTask {
                    loadLyricData()
                    updateReadIcons()
                    showContent()
                }
            }

            override fun handleError(e: Throwable) {
                showNetworkError()
            }
        })
    }


}
