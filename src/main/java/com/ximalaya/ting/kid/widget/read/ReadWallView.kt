/*
 * Shows one read-wall entry with an avatar, name, title, like count and a play toggle. A tap on
 * play creates or reuses an audio player and loads the wall's path. The player's listener then
 * drives the state field and the selected look of the icon, and a second tap releases the player.
 * A tap on the like count first requires a login, then updates the count at once and sends the
 * like on an io thread. Binding a different wall and detaching from the window both stop playback.
 */
package com.ximalaya.ting.kid.widget.read

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltalor.platform.ui.base.adapter.view.BaseView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.column.ReadWall
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.DrawableTextView
import com.ximalaya.ting.kid.widget.RoundCornerImageView
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.HomeSimpleAudioPlayer
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.TrackingMediaPlayer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReadWallView(context: Context) : BaseView(context) {

    /**
     * Becomes STATE_STARTED only when onAudioStart fires, so a tap while audio is still loading
     * still sees STATE_DEFAULT and loads again.
     */
    private var state = STATE_DEFAULT
    private var readWall: ReadWall? = null
    /**
     * Replaced by initPlayer after any release, so one view may use several player instances over
     * time.
     */
    private var audioPlayer: HomeSimpleAudioPlayer? = null

    /**
     * Holds the current like request so that a new request can dispose the previous one.
     */
    private var likeDisposable: Disposable? = null

    private fun initPlayer() {
        // Reuses the existing player unless there is none or it has been released by a stop, a
        // rebind or a detach.
        if (audioPlayer == null || audioPlayer?.isReleased == true) {
            audioPlayer = HomeSimpleAudioPlayer(context).apply {
                setAutoPlay(true)
                // Only start, pause, complete and error affect the view; the last three all return
                // it to the default state.
                setListener(object : SimpleAudioPlayer.SimpleAudioListener {
                    override fun onAudioStart(url: String?) {
                        setState(STATE_STARTED)
                    }

                    override fun onAudioStop(url: String?) {
                    }

                    override fun onAudioLoad(url: String?) {
                    }

                    override fun onProgress(playerState: TrackingMediaPlayer.PlayerState?, url: String?, position: Int, duration: Int) {
                    }

                    override fun onAudioPause(url: String?) {
                        setState(STATE_DEFAULT)
                    }

                    override fun onAudioComplete(url: String?) {
                        setState(STATE_DEFAULT)
                    }

                    override fun onAudioError(url: String?) {
                        setState(STATE_DEFAULT)
                    }
                })
            }
        }
    }

    private fun likeWall() {
        // Nothing happens before bind has supplied a wall, and an already-liked wall is never sent
        // again.
        val wall = readWall ?: return
        val like = wall.hasLike
        if (like) {
            return
        }
        likeDisposable?.dispose()
        // subscribeOn moves the service call to an io thread, and observeOn delivers the result or
        // error on the main thread so the view can be updated.
        Single.create<Boolean> {
            val likeResult =
                TingApplication.getInstance().serviceManager.contentService.incrementUgcLike(wall.recordId)
            it.onSuccess(likeResult)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSuccess(t: Boolean) {
                    onLikeResult(t)
                }

                // The like is shown as soon as the request is subscribed: a count of 4 becomes 5
                // with the liked icon before the server answers.
                override fun onSubscribe(d: Disposable) {
                    likeDisposable = d
                    wall.hasLike = !like
                    wall.like = wall.like + 1
                    bindLikeView(wall)
                }

                // On failure the early change is undone, so 5 drops back to 4 and the icon returns
                // to unliked.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    wall.hasLike = like
                    wall.like = wall.like - 1
                    bindLikeView(wall)
                }

                private fun onLikeResult(likeResult: Boolean) {

                }
            })
    }

    private fun setState(state: Int) {
        // A repeated state is ignored, so the icon is only touched on a real change.
        if (this.state == state) {
            return
        }
        when (state) {
            STATE_DEFAULT -> findViewById<ImageView>(R.id.ivReadWallPlayState).isSelected = false
            STATE_STARTED -> findViewById<ImageView>(R.id.ivReadWallPlayState).isSelected = true
        }
        this.state = state
    }

    private fun bindLikeView(wall: ReadWall) {
        findViewById<DrawableTextView>(R.id.tvReadWallLikeCount).setDrawableLeft(
            if (wall.hasLike)
                R.drawable.icon_read_wall_like
            else
                R.drawable.icon_read_wall_unlike
        )
        findViewById<DrawableTextView>(R.id.tvReadWallLikeCount).text = wall.like.toString()
    }

    override fun findViews() {
        // While playing, a tap stops at once by releasing the player; otherwise the player loads
        // the path, and the icon only switches when playback starts.
        findViewById<View>(R.id.viewReadWallPlayBg).setOnClickListener {
            when (state) {
                STATE_STARTED -> {
                    setState(STATE_DEFAULT)
                    audioPlayer?.release()
                }
                STATE_DEFAULT -> {
                    initPlayer()
                    audioPlayer?.loadPath(readWall?.playPath)
                }
            }
        }

        findViewById<DrawableTextView>(R.id.tvReadWallLikeCount)
            .setOnClickListener(GuardedClickListener(OnClickListener {
                val loginOwner =
                    TingApplication.getInstance().serviceManager.accountService.hasLogin()
                // Without a login the tap opens the login page instead of sending a like.
                if (loginOwner) {
                    likeWall()
                } else {
                    Navigator.openLogin()
                }
            }))
    }

    override fun getLayoutId(): Int {
        return R.layout.item_read_wall
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detached item stops its audio and clears its started look.
        resetPlayState()
    }

    fun bind(readWall: ReadWall) {
        // An equal wall is not rebound, so playback keeps going when the same data is set again.
        if (this.readWall == readWall) {
            return
        }
        this.readWall = readWall
        // Switching to a different wall stops audio from the previous one first.
        resetPlayState()
        //bind avatar
        GlideImageLoader.forView(findViewById<RoundCornerImageView>(R.id.ivReadWallAvatar)).apply {
            setUrl(readWall.avatar)
            placeholder(R.color.gray_place_holder)
            into(findViewById<RoundCornerImageView>(R.id.ivReadWallAvatar))
        }
        //bind baby name
        findViewById<TextView>(R.id.tvReadWallNickName).text = readWall.babyName
        //bind title
        findViewById<TextView>(R.id.tvReadWallTitle).text = readWall.title
        //bind like state
        bindLikeView(readWall)
    }

    fun resetPlayState() {
        // The player is released in any state, so one that is still loading cannot start later.
        audioPlayer?.release()
        // Only a started view needs its icon reset.
        if (state == STATE_STARTED) {
            setState(STATE_DEFAULT)
        }
    }

    companion object {

        private const val STATE_DEFAULT = 0
        private const val STATE_STARTED = 1

    }


}
